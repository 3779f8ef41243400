/*
 * Sign-in screen that posts a phone number and hashed password to the connect service and, on
 * success, stores the first user object of the reply as JSON under KEY_INFO_USER before opening
 * Home. onStart picks the entry path: a stored user goes straight to Home, login and password
 * extras trigger an automatic sign-in, and otherwise a first-run welcome dialog appears until
 * KEY_FIRST_CONNECT is saved. LoginTask builds the form in onPreExecute, calls postRequest in the
 * background, and then reads both the returned text and the unauthorized flag that postRequest
 * sets as a side effect.
 */
package bf.synetor.www.synetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.synetor.AppHelper;
import app.synetor.FormUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText loginInput, passwordInput;
    private TextView connexionButton, createAccountLink, passForgotLink, infoText, privacyLink;
    /**
     * login and password come either from the inputs on each click or from intent extras in
     * onStart; LoginTask.onPreExecute reads whichever was set last.
     */
    private String login, password, privacyUrl = " ";
    AppHelper preferences;
    /**
     * Written on the background thread by postRequest and read in onPostExecute; it tells a 401
     * apart from other failures, which also return "0".
     */
    private boolean unauthorized = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent ;
        @Override
        public void onClick(View v) {
            // Both fields are read on every click, even for the links, so they are current before
            // the connect case starts the task.
            login = loginInput.getText().toString();
            password = passwordInput.getText().toString();

            switch (v.getId()) {
                case R.id.id_privacy :
                    // If no installed app can open the privacy link, the ActivityNotFoundException
                    // is caught and shown as a toast instead of crashing.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Politique de confidentialité indisponible", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.id_connexion :
                    infoText.setVisibility(View.GONE);
                    // Validation order: an empty phone number is reported first; the password is
                    // checked only when a number is present, and blank ones are rejected through
                    // FormUtils.isBlank.
                    if(login.equalsIgnoreCase("")){
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText("Veuillez renseigner le numéro de téléphone");
                    }else{
                        if(!FormUtils.isBlank(password))
                        {
                            // The URL is passed as the task's first argument, which doInBackground
                            // reads as params[0].
                            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/connecter");
                        }else{
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Veuillez renseigner le mot de passe");
                        }
                    }

                    break;
                case R.id.id_createcompte :
                    intent = new Intent(getApplicationContext(), InscriptionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_passOublier :
                    intent = new Intent(getApplicationContext(), ConfirmPhone.class);
                    startActivity(intent);
                    break;
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * <p>Show the popup welcome dialog</p>
     * */
    private void showWelcomeDialog() {
        // Both buttons save KEY_FIRST_CONNECT, so onStart stops showing this dialog after either
        // choice; closing it any other way leaves the key unset and it appears again on the next
        // onStart.
        final android.support.v7.app.AlertDialog build = new android.support.v7.app.AlertDialog.Builder(this).create();
        build.setTitle(" Bienvenue sur "+getResources().getString(R.string.app_name));
        build.setMessage("Avez-vous déjà un compte ?");
        build.setButton(DialogInterface.BUTTON_NEUTRAL, "Oui", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.savePreference(getApplicationContext(), "KEY_FIRST_CONNECT", "FALSE");
                dialog.dismiss();
            }
        });

        build.setButton(DialogInterface.BUTTON_POSITIVE, "Créer un compte", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.savePreference(getApplicationContext(), "KEY_FIRST_CONNECT", "FALSE");
                Intent myIntent = new Intent(getApplicationContext(), InscriptionActivity.class);
                startActivity(myIntent);
                dialog.dismiss();
            }
        });
        build.show();
    }
    /**
     * Blocking POST called from LoginTask.doInBackground. Returns the body only for HTTP 200; any
     * other status, or an IOException, returns the sentinel "0". It also records whether the
     * status was 401 in unauthorized before returning, because onPostExecute checks that flag
     * before the result.
     */
    public String postRequest(String url, RequestBody requestBody) {
        final Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded").url(url).post(requestBody)
                .build();

        Response response = null;
        try {
            response = AppHelper.getHttpClient().newCall(request).execute();
            try {
                String result = "0";
                unauthorized = response.code() == HttpURLConnection.HTTP_UNAUTHORIZED;
                if(response.code() == HttpURLConnection.HTTP_OK){
                    result = response.body().string();
                }
                return result;
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable x) {
                    }
                }
            }
        } catch (IOException e) {
            return "0";
        }

    }

    /**
     * Same confirmation as Home: "Oui" finishes this activity and every one below it in the task.
     */
    void showQuitDialog(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Quitter "+getResources().getString(R.string.app_name)  )
                .setMessage("Voulez vous vraiment quitter "+getResources().getString(R.string.app_name)+" ?")
                .setPositiveButton("Oui", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Stop the activity
                        finishAffinity();
                    }

                })
                .setNegativeButton("Non", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginInput = (EditText) findViewById(R.id.id_login);
        passwordInput = (EditText) findViewById(R.id.id_pass);

        connexionButton = (TextView) findViewById(R.id.id_connexion);
        createAccountLink = (TextView) findViewById(R.id.id_createcompte);
        passForgotLink = (TextView) findViewById(R.id.id_passOublier);
        infoText = (TextView) findViewById(R.id.id_info);
        privacyLink = (TextView) findViewById(R.id.id_privacy);

        connexionButton.setOnClickListener(clickListener);
        createAccountLink.setOnClickListener(clickListener);
        passForgotLink.setOnClickListener(clickListener);
        privacyLink.setOnClickListener(clickListener);



        preferences = new AppHelper(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.id_login_menu ) {
            Intent myIntent = new Intent(getApplicationContext(), SynetorActivity.class);
            startActivity(myIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart on every start; with a stored user this opens Home without
        // finishing this screen, and Home.onStart in turn sends users without one back here.
        if(AppHelper.hasPreference("KEY_INFO_USER"))
        {
            startActivity(new Intent(getApplicationContext(), Home.class));
        }else{
            Bundle extras = getIntent().getExtras();
            // Extras are taken as credentials for an immediate sign-in, and the fields are filled
            // so the submitted values are visible.
            if(extras != null){
                login = extras.getString("login") ;
                password = extras.getString("password");
                loginInput.setText(login);
                passwordInput.setText(password);
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/connecter");
            }else {
                // The welcome dialog is skipped once a successful sign-in or either dialog button
                // has saved KEY_FIRST_CONNECT.
                if(!AppHelper.hasPreference("KEY_FIRST_CONNECT")) {
                    showWelcomeDialog();
                }
            }
        }
        super.onStart();
    }

    /**
     * Holds the parsed reply of the last successful sign-in; only its first element is kept in
     * preferences.
     */
    private JSONArray userInfo;


    /**
     * One instance per attempt; its progress dialog is dismissed at the start of onPostExecute
     * whatever the outcome.
     */
    class LoginTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {

            return postRequest(params[0],requestBody);
        }
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                // The 401 case is checked before the result because its result is also "0"; the
                // stored user is removed in both failure branches so onStart will not skip to
                // Home.
                if(unauthorized) {
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("Echec : Login ou mot de passe! Merci de réessayer");
                    AppHelper.removePreference(getApplicationContext(), "KEY_INFO_USER");
                }else{
                    if(!result.equals("0")){
                        // A reply that is an array of user objects stores element 0's JSON text;
                        // an empty array throws on getJSONObject(0) and is reported by the catch
                        // below.
                        userInfo = new JSONArray(result);
                        JSONObject user = userInfo.getJSONObject(0);
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText("Connexion réussie");
                        AppHelper.savePreference(getApplicationContext(), "KEY_INFO_USER", user.toString());
                        AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER");
                        AppHelper.savePreference(getApplicationContext(), "KEY_FIRST_CONNECT", "FALSE");
                        infoText.setVisibility(View.GONE);
                        Intent myIntent = new Intent(getApplicationContext(), Home.class);
                        startActivity(myIntent);
                    }else{
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText("Echec de connexion! Merci de réessayer");
                        AppHelper.removePreference(getApplicationContext(), "KEY_INFO_USER");
                    }
                }
            } catch (Exception e) {
                // Parse errors and other runtime failures show the generic message plus the
                // exception text in a toast.
                infoText.setVisibility(View.VISIBLE);
                infoText.setText("Echec connexion veuillez réessayer111111");
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Built on the main thread from the current login and password; the password is passed
            // through AppHelper.md5 before it goes into the form, so the typed value is never
            // added as is.
            requestBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", AppHelper.md5(password))
                    .build();
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
