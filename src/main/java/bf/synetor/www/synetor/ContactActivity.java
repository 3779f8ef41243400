/*
 * Lists contact entries and acts on a tap. An entry that FormUtils.isValidEmail accepts opens an
 * email chooser; any other entry is dialed as a phone number. The list comes from the KEY_CONCTACT
 * preference written by SynetorActivity. On API 23 and above a call first needs the CALL_PHONE
 * permission. The tapped entry is kept in selectedContact, saved with the instance state and
 * restored in onCreate, so onRequestPermissionsResult can still place the call after the user
 * answers. Request code 1 links checkCallPermission to that callback.
 */
package bf.synetor.www.synetor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import app.synetor.AppHelper;
import app.synetor.FormUtils;

import app.adapter.ContactMailAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactActivity  extends AppCompatActivity {

    ListView mailList;
    TextView selectedAddressView;
    /**
     * Text of the last tapped row. It is shared by the item click, the permission callback and the
     * saved state.
     */
    String selectedContact;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View view) {

            switch (view.getId()){


            }
        }
    };

    /**
     * ACTION_CALL places the call itself and needs CALL_PHONE. The lint check is suppressed
     * because callers go through checkCallPermission first.
     */
    @SuppressLint("MissingPermission")
    public void callNumber(String number){
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The row text becomes the URI unchanged; for example "12345" gives "tel:12345".
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);

    }

    public boolean checkCallPermission(){
            // Below API 23 permissions are granted at install time, so that branch returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    // Request code 1 must match the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    // Returns false while the dialog is open. The call is made later from the
                    // callback, using the stored selectedContact.
                    return false;
                }
        }else{

                return true;
            }
    }


    public void sendEmail(String email){

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps. EXTRA_EMAIL takes a String
        // array, hence the one-element array.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Inscription en ligne");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Synetor");
        try {
            // The chooser lets the user pick an app; if no activity can handle the intent, the
            // catch shows a toast instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ContactActivity.this,
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // enable action bar items
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mailList = (ListView) findViewById(R.id.id_list_view_mail);
        // Restores a pending contact after recreation, such as a rotation while the permission
        // dialog is shown.
        if (savedInstanceState != null) {
            selectedContact = savedInstanceState.getString("selectedEmail");
        }

        mailList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the address from the row's own TextView, so the text on screen is exactly
                // what gets mailed or dialed.
                selectedAddressView = (TextView) view.findViewById(R.id.id_mail_adresse);
                selectedContact = selectedAddressView.getText().toString();
                 // Only FormUtils.isValidEmail decides the branch: any text it rejects is treated
                 // as a phone number.
                 if (FormUtils.isValidEmail(selectedContact)) {
                     sendEmail(selectedContact);
                 }else{
                     // call
                     if(checkCallPermission()){
                             // Calls at once only when permission is already held; otherwise the
                             // call waits for the permission callback.
                             callNumber(selectedContact);
                     }

                 }

            }

        });


        ContactMailAdapter contactMailAdapter = null;

        try {
            // KEY_CONCTACT is written by SynetorActivity after a successful home-data load. If
            // the stored value fails to parse, the adapter stays null and the list shows nothing.
            contactMailAdapter = new ContactMailAdapter(getApplicationContext(), new JSONArray(AppHelper.getPreference(getApplicationContext(), "KEY_CONCTACT")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mailList.setAdapter(contactMailAdapter);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "selectedEmail" must match the one read back in onCreate.
        super.onSaveInstanceState(outState);
        // Kept across a recreation while the permission dialog is open.
        outState.putString("selectedEmail", selectedContact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();

                break;
            // Opens Home and finishes this screen instead of just going back.
            case R.id.id_menu:
                Intent intent = new Intent(getApplicationContext(), Home.class);
                startActivity(intent);
                finish();
                onBackPressed();
                break;
            default:

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults can be empty if the request is interrupted, hence the length check.
                // Only index 0 is read because a single permission was requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     Toast.makeText(getApplicationContext(), "Permission granted",
                            Toast.LENGTH_SHORT).show();
                     // Uses the stored selectedContact, which may have come from the saved state
                     // if the activity was recreated.
                     callNumber( selectedContact);
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


}
