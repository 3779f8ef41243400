/*
 * Main menu screen for a signed-in user: seven buttons share one click listener that opens the
 * matching screen or signs out, and a banner shows a short notice fetched from the server. The
 * notice text is cached in the static SplashScreen.infoRapide, so only a Home created while that
 * is null runs InfoRapideTask; later ones show the cached text directly. onStart sends the user to
 * LoginActivity whenever the stored user record under KEY_INFO_USER is missing, and sign-out
 * clears that record, which ties this screen to LoginActivity's saved-login flow. Back and the
 * action bar's Up button both open the quit dialog instead of navigating away.
 */
package bf.synetor.www.synetor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.synetor.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity
{
    /**
     * Preference key for the signed-in user's JSON; LoginActivity writes it after a successful
     * sign-in and ListePaiementSmsActivity reads its tel field.
     */
    private static final String SYNETOR_KEY = "KEY_INFO_USER";

    private Button accueilButton;
    private Button inscriptionButton ;
    private Button questionButton ;
    private Button profilButton ;
    private Button recipissesButton  ;
    private Button paiementButton  ;
    private Button deconnexionButton ;
    String infoRapideUrl = null;
    private LinearLayout infoRapideZone;
    TextView infoRapideText;

    /**
     * One listener serves every menu button and dispatches on the clicked view's id; the checks
     * are independent ifs, but each id matches at most one of them.
     */
    View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnacceuil)
            {
                Intent myIntent = new Intent(getApplicationContext(), SynetorActivity.class);
                startActivity(myIntent);
            }
            if(v.getId() == R.id.btninscription)
            {
                // Both branches open the open-contest categories screen; when no network is
                // detected the failure toast is shown on top of it.
                if(AppHelper.isNetworkAvailable(getApplicationContext())){
                    Intent myIntent = new Intent(getApplicationContext(), CategorieConcoursOuvert.class);
                    startActivity(myIntent);
                }else{
                    Intent myIntent = new Intent(getApplicationContext(), CategorieConcoursOuvert.class);
                    startActivity(myIntent);
                    Toast.makeText(getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_SHORT).show();
                }

            }
            if(v.getId() == R.id.btnquestion)
            {
                Intent myIntent = new Intent(getApplicationContext(), QuestionReponseActivity.class);
                startActivity(myIntent);
            }
            if(v.getId() == R.id.btnprofil)
            {
                Intent myIntent = new Intent(getApplicationContext(), EditProfil.class);
                startActivity(myIntent);
            }
            if(v.getId() == R.id.btnrecipices)
            {
                Intent myIntent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                startActivity(myIntent);
            }
            if(v.getId() == R.id.btnpaiement)
            {
                Intent myIntent = new Intent(getApplicationContext(), ListePaiementSmsActivity.class);
                startActivity(myIntent);
            }
            if(v.getId() == R.id.btndeconnexion)
            {
                // Sign-out removes the stored user and the saved form data, so both this screen's
                // onStart and LoginActivity.onStart see no user; finish() drops this screen so
                // Back cannot return to it.
                Toast.makeText(getApplicationContext(), R.string.deconnexionMsg,Toast.LENGTH_SHORT).show();
                AppHelper.clearPreference(SYNETOR_KEY);
                AppHelper.clearPreference("info_form");
                Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(myIntent);
                finish();
            }
        }
    };

    /**
     * Runs the call synchronously on the calling thread, so it belongs in a background task such
     * as InfoRapideTask. Returns the response body text, or the sentinel "0" when the call throws
     * IOException; onPostExecute treats "0" as no notice.
     */
    public String postRequest(String url, RequestBody requestBody) {
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded").url(url).build();

        Response response = null;
        try {
            response = AppHelper.getHttpClient().newCall(request).execute();
            try {
                return response.body().string();
            }finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable x) {
                    }
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Asks before leaving; "Oui" calls finishAffinity, which finishes this activity and those
     * below it in the same task, closing the whole stack rather than only this screen.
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
        // Back never leaves this screen directly; it always goes through the quit confirmation.
        showQuitDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identite_candidat);
        // The Up arrow enabled here is handled in onOptionsItemSelected as a quit request, not as
        // navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        infoRapideZone = (LinearLayout) findViewById(R.id.zoneinforapide);
        infoRapideText = (TextView) findViewById(R.id.inforapidetexte);

        accueilButton = (Button) findViewById(R.id.btnacceuil);
        inscriptionButton = (Button) findViewById(R.id.btninscription);
        questionButton  = (Button)  findViewById(R.id.btnquestion);
        profilButton  = (Button)  findViewById(R.id.btnprofil);
        recipissesButton   = (Button) findViewById(R.id.btnrecipices);
        paiementButton   = (Button) findViewById(R.id.btnpaiement);
        deconnexionButton  = (Button) findViewById(R.id.btndeconnexion);

        accueilButton.setOnClickListener(navigationListener);
        inscriptionButton.setOnClickListener(navigationListener);
        questionButton.setOnClickListener(navigationListener);
        profilButton.setOnClickListener(navigationListener);
        recipissesButton.setOnClickListener(navigationListener);
        paiementButton.setOnClickListener(navigationListener);
        deconnexionButton.setOnClickListener(navigationListener);

        // The notice is fetched only when no earlier run has cached it; the URL field must be set
        // before the task starts because doInBackground reads it.
        if(SplashScreen.infoRapide==null) {

            infoRapideUrl = AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/infoRapide";
            new Home.InfoRapideTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            infoRapideZone.setVisibility(View.VISIBLE);
            infoRapideText.setText(SplashScreen.infoRapide);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home ) {
            showQuitDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        // Checked on every return to the foreground, not only at creation, so a missing user
        // record always leads to the login screen; this activity itself is not finished.
        if(!AppHelper.hasPreference(SYNETOR_KEY))
        {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }

        super.onStart();
    }

    /**
     * Fetches the notice off the main thread; onPreExecute hides the banner first, so it only
     * shows once the server answers with an active notice.
     */
    class InfoRapideTask extends AsyncTask<String, String, String> {
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {

            return postRequest(infoRapideUrl,requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            // Example: a body {"actif":"o","libelle":"<b>Concours</b> ouvert"} shows the banner
            // with the plain text "Concours ouvert" and caches it; the "0" sentinel, any other
            // actif value, or unparseable JSON hides the banner.
            if(!"0".equals(result)){
                try {
                    JSONObject infoObject = new JSONObject(result);
                    if(infoObject.optString("actif").equalsIgnoreCase("O"))
                    {
                        infoRapideZone.setVisibility(View.VISIBLE);
                        // API 24 and later use the overload that takes flags; older versions use
                        // the single-argument form. Both strip the markup to plain text via
                        // toString().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            SplashScreen.infoRapide=Html.fromHtml(infoObject.optString("libelle"),Html.FROM_HTML_MODE_COMPACT).toString();
                        } else {
                            SplashScreen.infoRapide=Html.fromHtml(infoObject.optString("libelle")).toString();
                        }
                        infoRapideText.setText(SplashScreen.infoRapide);
                    }else{
                        infoRapideZone.setVisibility(View.GONE);
                    }
                }catch (JSONException e) {
                    infoRapideZone.setVisibility(View.GONE);
                }
            }else{
                infoRapideZone.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            infoRapideZone.setVisibility(View.GONE);
            super.onPreExecute();

        }
    }
}
