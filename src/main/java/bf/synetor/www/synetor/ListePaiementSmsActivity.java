/*
 * Lists the SMS payment messages linked to the signed-in user's phone number and lets the user
 * copy a code out of one by tapping it. PaiementSmsTask reads the tel field of the stored
 * KEY_INFO_USER JSON in onPreExecute, posts it as numero_pay through postForm on a background
 * thread, and in onPostExecute turns the JSON array reply into a PaiementAdapter for the list. Any
 * failure, including a network error, ends with the no-connection panel visible, and its refresh
 * link hides the panel and starts a fresh task.
 */
package bf.synetor.www.synetor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.adapter.PaiementAdapter;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListePaiementSmsActivity extends AppCompatActivity {

    /**
     * Target of every PaiementSmsTask request; being static, it is shared by all instances of this
     * screen.
     */
    public static String paiementSmsUrl = "http://203.0.113.10:7411/stgv/mescodes/public/mespaiementsms";
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    ListView paiementsList;
    LinearLayout noConnexionLayout;
    TextView noConnexionText, smsCountText;
    PaiementAdapter paiementAdapter;
    /**
     * telephone is reloaded from preferences before every request.
     */
    String telephone = null, pendingPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_paiement);
        paiementsList = (ListView) findViewById(R.id.id_listeinscriptions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        noConnexionLayout = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);
        smsCountText = (TextView) findViewById(R.id.id_nombresms);
        TextView refresh = (TextView) findViewById(R.id.id_home_refresh);


        // Each tap starts a new task with its own progress dialog; the panel is hidden first so it
        // only reappears if this attempt also fails.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnexionLayout.setVisibility(View.GONE);
                new PaiementSmsTask().execute();
            }
        });

        paiementsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject leJsonObject = paiementAdapter.getItem(position);
                String msg = leJsonObject.optString("msg");
                // The payment code sits at a fixed position in the SMS text
                String chaine = msg.substring(Math.min(53,msg.length()),Math.min(63,msg.length()));
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = android.content.ClipData.newPlainText("label", chaine);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ListePaiementSmsActivity.this, "Code copier", Toast.LENGTH_SHORT).show();
            }
        });

        new PaiementSmsTask().execute();
    }

    /**
     * A task instance can run only once, which is why each refresh creates a new one. The progress
     * dialog is created with the task, shown in onPreExecute and dismissed first thing in
     * onPostExecute.
     */
    class PaiementSmsTask extends AsyncTask<String, String, String> {
        JSONArray paiements = null;
        ProgressDialog progressDialog = new ProgressDialog(ListePaiementSmsActivity.this);
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {
            return postForm(paiementSmsUrl, requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();


            try {
                // postForm's "0" sentinel is not a JSON array, so it throws here and reaches the
                // catch that shows the no-connection panel.
                paiements = new JSONArray(result);
                // An empty array [] is a valid reply meaning the number has no payment messages.
                if(paiements.length()==0){
                    noConnexionLayout.setVisibility(View.VISIBLE);
                    noConnexionText.setText("Aucune inscription trouvée pour ce candidat Veuillez vous inscrire");
                }else{
                    // optString never returns null, so this branch runs whenever the first element
                    // is an object; a first element that is not an object throws and goes to the
                    // catch.
                    if(paiements != null && paiements.getJSONObject(0) != null && paiements.getJSONObject(0).optString("telephone") != null) {
                        // Shows the count in brackets, e.g. "(3)" for three messages.
                        smsCountText.setText("("+paiements.length()+")");
                        paiementAdapter = new PaiementAdapter(ListePaiementSmsActivity.this, paiements);
                        paiementsList.setAdapter(paiementAdapter);
                    } else {
                        noConnexionLayout.setVisibility(View.VISIBLE);
                        noConnexionText.setText("Aucune inscription trouvée pour ce candidat");
                        noConnexionText.setTextSize(15);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from building the adapter, leaves the panel visible
                // with whatever text it last had.
                noConnexionLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();

            // If the stored user JSON cannot be parsed, telephone keeps its previous value.
            try {
                JSONObject userDataObject = new JSONObject(AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
                telephone = userDataObject.optString("tel");
            } catch (JSONException e) {}

            requestBody = new FormBody.Builder()
                    .add("numero_pay", telephone)
                    .build();
        }
    }

    /**
     * Blocking POST called from doInBackground. The body text is returned whatever the status
     * code, so an error page from the server also reaches onPostExecute and is handled there as
     * unparseable; only an IOException yields "0".
     */
    public String postForm(String url, RequestBody requestBody) {
        final Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();
        Response response = null;
        try {
            response = AppHelper.getHttpClient().newCall(request).execute();
            try {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    return response.body().string();
                } else {
                    return response.body().string();
                }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up behaves like Back and closes this screen.
        if (id == android.R.id.home ) {
            onBackPressed();
        }else{
            // The id_menu item reopens the Home screen and closes this one.
            if (id == R.id.id_menu ) {
                Intent myIntent = new Intent(getApplicationContext(), Home.class);
                startActivity(myIntent);
                finish();
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
