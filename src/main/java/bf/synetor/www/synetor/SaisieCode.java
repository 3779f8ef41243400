/*
 * Shows the code-entry screen. When it is launched with an SMS bundle under the monSms extra, it
 * fills the code field from that message. Only the first PDU is decoded, and its whole body is
 * copied in only if it contains the phrase votre code.
 */
package bf.synetor.www.synetor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import bf.mfptps.econcoursbf.R;

public class SaisieCode extends AppCompatActivity {

	EditText codeInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saisiecode);
		codeInput=(EditText) findViewById(R.id.id_code);
		
		Intent reSmsIntent=getIntent();
		Bundle idReSmsBundle=reSmsIntent.getBundleExtra("monSms");
		if(idReSmsBundle!=null){
			Object[] pdus=(Object[]) idReSmsBundle.get("pdus");
			// Uses the single-argument createFromPdu, which takes no message format.
			// SmsBroadcastReceiver passes the format on API 23 and above.
			SmsMessage msg=SmsMessage.createFromPdu((byte[]) pdus[0]);
			String text=msg.getMessageBody();
			if(text.contains("votre code")){
				codeInput.setText(text);
			}
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
		case android.R.id.home:
		    onBackPressed();
		    break;
		case R.id.id_menu:
			Intent next =new Intent(getApplicationContext(), Home.class);
			startActivity(next);
			finish();
			onBackPressed();
			break;
		default:
			break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
