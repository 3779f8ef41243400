/*
 * Screen that only sets the activity_new_mot_depasse layout and has no behaviour of its own.
 */
package bf.synetor.www.synetor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import bf.mfptps.econcoursbf.R;

public class NewMotDepasseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mot_depasse);
    }
}
