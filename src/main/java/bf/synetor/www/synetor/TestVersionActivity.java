/*
 * Gates entry to the app on the installed version by comparing the hard-coded current version with
 * the one the server reports. It uses values already held in SplashScreen when they show a newer
 * version, and otherwise fetches home data on a worker thread through VersionCheckTask and
 * requestVersionInfo. A newer version with an HTTP package link shows the download zone, whose
 * button opens that link. Otherwise the activity finishes and LoginActivity starts. A failed fetch
 * shows the no-connection zone, whose refresh button reruns the same check. Back and the home
 * button both go through a quit dialog.
 */
package bf.synetor.www.synetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestVersionActivity extends AppCompatActivity {
    LinearLayout noConnexionZone, downloadZone;
    TextView noConnexionText, downloadText;
    TextView refreshView;
    TextView downloadView;
    /**
     * Set either by the SplashScreen shortcut in onCreate or by VersionCheckTask.onPostExecute;
     * the download button opens downloadUrl.
     */
    String latestVersion;
    String currentVersion = "5.5";
    String downloadUrl;
    /**
     * Written from the worker thread by requestVersionInfo, and true only after an HTTP 200 reply.
     */
    boolean connected = false;

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly; the user must confirm in the quit dialog.
        showQuitDialog();
    }

    /**
     * Blocking call, so it is only invoked from doInBackground. It returns the body on HTTP 200,
     * "1" on any other status and "10" when the call throws. Neither marker parses as a JSON
     * array, so onPostExecute takes its failure branch for both.
     */
    public String requestVersionInfo(String urlParam) {
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(urlParam)
                .build();
        try {
            Response httpResponse = AppHelper.getHttpClient().newCall(request).execute();
            try {
                connected = httpResponse.code() == 200;
                // The body is read into a string before the finally block closes the response.
                return httpResponse.code() == 200 ? httpResponse.body().string()
                        : "1";
            } finally {
                httpResponse.close();
            }
        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////" + e.getMessage());
            return "10";
        }

    }

    class VersionCheckTask extends AsyncTask<String, String, String> {
        JSONArray results = null;
        ProgressDialog progressDialog = new ProgressDialog(TestVersionActivity.this);

        @Override
        protected String doInBackground(String... strings) {
            String urlParam = strings[0];
            return requestVersionInfo(urlParam);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            try {
                results = new JSONArray(s);
                // The first array element is re-parsed and published through the shared
                // SplashScreen.homeData.
                JSONObject oneObject = new JSONObject(results.get(0).toString());
                SplashScreen.homeData = oneObject;
                latestVersion = oneObject.optString("androidVersion");
                downloadUrl = oneObject.optString("androidPackage");
                if (!latestVersion.equalsIgnoreCase("") &&
                        SplashScreen.compareVersions(latestVersion, currentVersion) > 0 &&
                        downloadUrl.toUpperCase().contains("HTTP")) {
                    noConnexionZone.setVisibility(View.GONE);
                    downloadZone.setVisibility(View.VISIBLE);
                } else {
                    // finish does not end this method, so LoginActivity is still started after it.
                    finish();
                    Intent otherActivity = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(otherActivity);
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Echec: impossible d'etablir une connexion avec les serveurs de e-Concours", Toast.LENGTH_SHORT).show();
                noConnexionZone.setVisibility(View.VISIBLE);
                downloadZone.setVisibility(View.GONE);
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is up for the
            // whole request.
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();
        }


    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_actualiser:
                    // A fresh task is built on each click because an AsyncTask instance can only
                    // be executed once.
                    VersionCheckTask connexionTask = new VersionCheckTask();
                    connexionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/homeData");
                    break;
                case R.id.id_telecharger:
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(downloadIntent);
                    break;
                default:

                    break;

            }
        }
    };

    void showQuitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Quitter " + getResources().getString(R.string.app_name))
                .setMessage("Voulez vous vraiment quitter " + getResources().getString(R.string.app_name) + " ?")
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity and every activity below it in the same task.
                        finishAffinity();
                    }

                })
                .setNegativeButton("Non", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_test);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        noConnexionZone = (LinearLayout) findViewById(R.id.id_zone_noconnexion);
        downloadZone = (LinearLayout) findViewById(R.id.id_zone_dowload);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);
        downloadText = (TextView) findViewById(R.id.id_texte__telecharger);
        downloadView = (TextView) findViewById(R.id.id_telecharger);
        refreshView = (TextView) findViewById(R.id.id_actualiser);

        refreshView.setOnClickListener(clickListener);
        downloadView.setOnClickListener(clickListener);
        // Skips the network call when SplashScreen already holds a newer version with an HTTP
        // package link.
        if (SplashScreen.latestVersion.equalsIgnoreCase("") ||
                SplashScreen.compareVersions(SplashScreen.latestVersion, SplashScreen.currentVersion) <= 0 ||
                !SplashScreen.androidPackage.toUpperCase().contains("HTTP")) {
            VersionCheckTask connexionTask = new VersionCheckTask();
            connexionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/homeData");
        } else {
            noConnexionZone.setVisibility(View.GONE);
            downloadZone.setVisibility(View.VISIBLE);
            // Copied so the download button and later checks use SplashScreen's values.
            latestVersion = SplashScreen.latestVersion;
            currentVersion = SplashScreen.currentVersion;
            downloadUrl = SplashScreen.androidPackage;

        }

        // Sets the no-connection label whenever connected is still false at this point in
        // onCreate.
        if (!connected) {
            noConnexionText.setText(R.string.labelNoConnexion);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes this activity and then still shows the quit dialog through onBackPressed.
            case R.id.id_menu:
                finish();
                onBackPressed();
                break;
            // The up arrow also leads to the quit dialog instead of navigating up.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
