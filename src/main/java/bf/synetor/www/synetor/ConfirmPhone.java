/*
 * Asks for a phone number, posts it with the device model and serial to a login-check endpoint,
 * and opens the next reset screen based on the reply. A click on the validate button checks the
 * field and starts a LoginTask. Its onPreExecute builds the form body on the UI thread, and
 * doInBackground then reads that body and calls requestLogin. onPostExecute turns the sentinel
 * strings from requestLogin into toasts, or parses the JSON reply and opens Reinitialise or
 * ValiderCodeReset.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmPhone extends AppCompatActivity {

    private Button validateButton;
    private EditText phoneField;
    /**
     * Built once per activity instance from AppHelper.serverUrlAlt and passed as the only argument
     * to each LoginTask.
     */
    private final String loginUrl  = AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/testLogin";

    View.OnClickListener validateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_btn_valider_reinitialisation) {

                // A request is sent only when AppHelper.validatePhoneField accepts the field;
                // otherwise only a toast appears.
                if (AppHelper.validatePhoneField(phoneField, getResources())){
                    // A fresh task is needed on every click because an AsyncTask instance can be
                    // executed only once.
                    new LoginTask().execute(loginUrl);

                }else{
                    Toast.makeText(getApplicationContext(), "Teléphone non valide!", Toast.LENGTH_LONG).show();

                }

            }
        }
    };



    // internal method to perform the http call
    public String requestLogin(String url, RequestBody body) {

        // Blocking call, so it must run off the main thread; here it runs from
        // LoginTask.doInBackground.
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url).post(body).build();

        try {
            Response response = AppHelper.getHttpClient().newCall(request).execute();
            String result;

            try {
                // Maps the outcome to strings that onPostExecute tests for: the body on status
                // 200, "-1" on any other status, and "0" on IOException. A 200 body that is itself
                // "-1" or "0" would therefore be read as a failure.
                if (response.code() == 200) {

                    result = response.body().string();
                } else {
                    result = "-1";
                }
            } catch (Throwable t) {
                // Releases the connection before rethrowing when reading the body fails. An
                // IOException rethrown here still reaches the outer catch and yields "0".
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw t;
            }
            response.close();
            return result;
        }catch (IOException e) {
            return "0";
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);

        // enable action bar items
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        validateButton = (Button) findViewById(R.id.id_btn_valider_reinitialisation);
        phoneField = (EditText) findViewById(R.id.id_saisie_tel);

        validateButton.setOnClickListener(validateClickListener);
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

        // The up arrow just goes back, while the menu item opens Home and finishes this screen.
        switch (id) {
            case android.R.id.home:
                onBackPressed();

                break;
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


    /**
     * Takes the URL, returns requestLogin's raw string, and shows a progress dialog for the length
     * of the call.
     */
    class LoginTask extends AsyncTask<String, String, String> {

        RequestBody body;


        /**
         * Created when the task is constructed, which happens on the UI thread inside the click
         * handler.
         */
        ProgressDialog progressDialog = new ProgressDialog(ConfirmPhone.this);

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            // Relies on body having been assigned in onPreExecute, which runs before this method.
            return requestLogin(url, body);

        }

        @Override
        protected void onPostExecute(String response) {

            progressDialog.dismiss();

            try {

                // Example: the server answers 404, requestLogin returns "-1", and the "account
                // does not exist" toast is shown.
                if (response.equals("-1")) {

                    Toast.makeText(ConfirmPhone.this.getApplicationContext(), "Echec  ce compte n'existe pas", Toast.LENGTH_LONG).show();

                } else if (response.equals("0")) {

                    Toast.makeText(ConfirmPhone.this.getApplicationContext(), "Echec  de connexion Merci de réessayer", Toast.LENGTH_LONG).show();

                } else {

                    // Parsing checks the reply's shape; an empty array or a non-JSON body throws
                    // here and is caught below.
                    JSONArray jsonResponse = new JSONArray(response);
                    JSONObject jsonObject = jsonResponse.getJSONObject(0);

                    Intent intent;

                    // If the typed number equals AppHelper.getPhoneNumberSuffix, Reinitialise
                    // opens; otherwise ValiderCodeReset opens. Both get the raw reply as
                    // "infoUser" and the typed number as "tel".
                    if (AppHelper.getPhoneNumberSuffix(ConfirmPhone.this).equals(phoneField.getText().toString())) {
                        intent = new Intent(ConfirmPhone.this.getApplicationContext(), Reinitialise.class);
                        intent.putExtra("infoUser", response);
                        intent.putExtra("tel", phoneField.getText().toString());
                    } else {

                        intent = new Intent(ConfirmPhone.this.getApplicationContext(), ValiderCodeReset.class);
                        intent.putExtra("infoUser", response);
                        intent.putExtra("tel", phoneField.getText().toString());
                    }

                    startActivity(intent);
                }



            } catch (Exception e) {

                // Covers any parsing error in the success branch, so a malformed 200 reply gives
                // this generic toast.
                Toast.makeText(ConfirmPhone.this.getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(response);

        }


        @Override
        protected void onPreExecute() {

            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();

            // Built here on the UI thread because it reads phoneField, which doInBackground should
            // not touch. It sends the fields login, model and serial.
            body = new FormBody.Builder()
                    .add("login", phoneField.getText().toString())
                    .add("model", AppHelper.deviceModel)
                    .add("serial", AppHelper.deviceSerial).build();

        }
    }

}
