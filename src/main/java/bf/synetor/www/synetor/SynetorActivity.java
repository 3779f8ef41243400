/*
 * Home screen that loads data from the homeData endpoint in a HomeDataTask, both at creation and
 * on each refresh tap. The reply is expected to be a JSON array: element 0 holds the year and the
 * registration start and end as epoch-millisecond strings, element 1 holds nbConcours and
 * nbValide, and element 2 holds the contact list. On success, onPostExecute renders an HTML
 * summary in the WebView, shows the validated-registration count, and caches the HTML as
 * ACCUEIL_STRING and the contacts as KEY_CONCTACT for ContactActivity. The failure strings from
 * fetchHomeData do not parse as a JSON array, so they bring up the no-connexion layout.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import app.synetor.AppHelper;
import app.synetor.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynetorActivity extends AppCompatActivity{

    TextView inscriptionCountView;
    TextView visitorCountView;
    WebView homeWebView;
    LinearLayout noConnexionLayout;
    TextView noConnexionText;
    TextView contactLink;
    TextView questionLink;
    TextView refreshButton;
    /**
     * Written on the background thread in fetchHomeData from the status code, and read in
     * onCreate.
     */
    boolean isOnline = false;

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Uses the same URL as onCreate. The thread-pool executor lets a refresh run alongside
            // other tasks instead of queuing behind them.
            new HomeDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/homeData");


        }
    };

    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             TextView textView = (TextView) SynetorActivity.this.findViewById(R.id.id_contact);
             // The contacts screen reads KEY_CONCTACT, which is written only after a successful
             // load here.
             Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
             startActivity(intent);
        }
    };

    View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), QuestionReponseActivity.class);
            startActivity(intent);
        }
    };


    /**
     * Returns "" when either object is null. A missing key throws JSONException, and a non-numeric
     * date string throws NumberFormatException; both reach the catch in onPostExecute. The dates
     * are parsed as epoch milliseconds and formatted by DateUtils.formatDate.
     */
    private String buildHomeHtml(JSONObject homeInfos, JSONObject homeElements) throws JSONException {
        if (homeInfos != null && homeElements != null) {

            String textAccueil = "<div style=\"text-align:justify\">La plate-forme E-concours vous permet de vous inscrire en ligne aux concours directs de la Fonction Publique. Au titre de l'année " + homeInfos.getString("annee") + ", l'inscription en ligne est ouverte à <b>" + homeElements.getString("nbConcours") + " Concours</b>.<br/><br/>"+

                    "L'inscription est ouverte uniquement en ligne du <b>" +
                    DateUtils.formatDate(new Date(Long.parseLong(homeInfos.getString("debutInscription")))) + " au " +
                    DateUtils.formatDate(new Date(Long.parseLong(homeInfos.getString("finInscription"))));

            return textAccueil;
        }

        return "";
    }

    // internal method to perform the http call
    public String fetchHomeData(String url) {

        // No method is set on the builder, so OkHttp sends a GET. The call blocks and is made from
        // HomeDataTask.doInBackground.
        Request requestt = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url).build();
        try {
            Response infosHomeHttpResponse = AppHelper.getHttpClient().newCall(requestt).execute();
            String result;
            try {

                isOnline = infosHomeHttpResponse.code() == 200;

                if (infosHomeHttpResponse.code() == 200) {

                    result = infosHomeHttpResponse.body().string();
                } else {
                    // "1" marks a non-200 status and "10" an IOException. JSONArray rejects both,
                    // which sends onPostExecute into its failure branch.
                    result = "1";
                }

            } catch (Throwable t) {
                // Releases the connection before rethrowing; an IOException rethrown here ends in
                // the catch below and the method returns "10".
                if (infosHomeHttpResponse != null) {
                    try {
                        infosHomeHttpResponse.close();
                    } catch (Throwable ignore) {
                    }
                }
                throw t;
            }
            infosHomeHttpResponse.close();
            return result;
        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////" + e.getMessage());
        }


        return "10";

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synetor);
        // enable action bar items
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inscriptionCountView = (TextView) findViewById(R.id.id_stat_nb_inscription);
        visitorCountView = (TextView) findViewById(R.id.id_stat_nb_visiteurs);
        homeWebView = (WebView) findViewById(R.id.webViewAccueil);
        // Stops the WebView from reusing cached resources, so every load uses the HTML just
        // supplied.
        homeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        noConnexionLayout = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);

        contactLink = (TextView) findViewById(R.id.id_contact);
        contactLink.setOnClickListener(contactClickListener);

        questionLink = (TextView) findViewById(R.id.id_question);
        questionLink.setOnClickListener(questionClickListener);

        refreshButton = (TextView) findViewById(R.id.id_home_refresh);
        refreshButton.setOnClickListener(refreshClickListener);

        // Starts the load in the background; the isOnline check below runs right away without
        // waiting for the result.
        new HomeDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/homeData");

        if (!isOnline) {

            // HTML cached by an earlier successful load, which onPostExecute stores under
            // ACCUEIL_STRING.
            String accueil_from_cache = AppHelper.getPreference(this.getApplicationContext(), "ACCUEIL_STRING");

            if (accueil_from_cache != "0") {

                noConnexionText.setText(R.string.labelNoConnexionInfosCache);

                homeWebView.loadData(accueil_from_cache, "text/html", "UTF-8");

            } else {

                noConnexionText.setText(R.string.labelNoConnexion);

            }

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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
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
     * Fetches the home data in the background and updates the views on the UI thread, with a
     * progress dialog in between.
     */
    class HomeDataTask extends AsyncTask<String, String, String> {

        JSONArray result = null;

        ProgressDialog  progressDialog  = new ProgressDialog(SynetorActivity.this);

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            return fetchHomeData(url);

        }

        @Override
        protected void onPostExecute(String homeInfosHttpResponse) {
            // Skips the dismiss if the activity is already destroyed, for example when the user
            // leaves before the reply arrives.
            if (!isDestroyed()) progressDialog.dismiss();
            try {

                // Example: fetchHomeData returned "10", this constructor throws, and the catch
                // shows the toast and the no-connexion layout.
                result = new JSONArray(homeInfosHttpResponse);

                String accueil = buildHomeHtml(result.getJSONObject(0), result.getJSONObject(1));

				/* Saving home string in cache - used when no connexion */
                AppHelper.savePreference(SynetorActivity.this.getApplicationContext(), "ACCUEIL_STRING", accueil);
                // Runs only after the HTML has been cached, so a reply missing element 2 still
                // updates ACCUEIL_STRING but not KEY_CONCTACT.
                AppHelper.savePreference(SynetorActivity.this.getApplicationContext(), "KEY_CONCTACT",result.getJSONArray(2).toString());

                inscriptionCountView.setText("Inscriptions validées : " + result.getJSONObject(1).getString("nbValide").toString());
                homeWebView.loadData(accueil, "text/html", "UTF-8");

                // Reached only when every step above succeeded; any exception keeps the
                // no-connexion layout visible instead.
                noConnexionLayout.setVisibility(LinearLayout.GONE);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Echec: impossible d'etablir une connexion avec les serveurs de e-Concours", Toast.LENGTH_SHORT).show();
                noConnexionLayout.setVisibility(LinearLayout.VISIBLE);

            }
            super.onPostExecute(homeInfosHttpResponse);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground starts, so the dialog is up for the
            // whole request.
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();
        }
    }

}
