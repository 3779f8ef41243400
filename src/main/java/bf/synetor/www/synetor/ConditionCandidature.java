/*
 * Screen for a competition's application conditions, with a checkbox that reveals a button leading
 * to the Formulaire screen. onCreate reads the competition id from the "idConcours" extra, shows
 * it in a text view, and also opens Formulaire with that id right away. The conditions are fetched
 * only when the refresh button starts a LoadConditionTask. Its onPreExecute posts the id read back
 * from that text view, and its onPostExecute shows the "paragraphe" field of the first returned
 * object.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class ConditionCandidature extends android.support.v7.app.AppCompatActivity {
    private TextView conditionsText;
    private TextView concoursIdView;
    CheckBox acceptCheckBox;
    Button inscriptionButton;
    LinearLayout noConnectionLayout;
    TextView noConnectionText;
    /**
     * Id of the competition, taken from the intent and forwarded to Formulaire on both paths that
     * open it.
     */
    String concoursId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_candidature);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        noConnectionLayout=(LinearLayout)findViewById(R.id.id_home_noconnexion);
        noConnectionText=(TextView) findViewById(R.id.id_texte_no_connexion);
        //Declaration des variables et appels des Ids.
        TextView refreshButton = (TextView) findViewById(R.id.id_home_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionLayout.setVisibility(View.GONE);
                // The URL is passed as the task's parameter and reaches fetchConditions as
                // strings[0].
                new LoadConditionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/concoursOuvert");
            }
        });


        concoursIdView = (TextView) findViewById(R.id.id_continuer);
        conditionsText = (TextView) findViewById(R.id.id_conditions);

        inscriptionButton = (Button) findViewById(R.id.id_insc_btn_suite);
        acceptCheckBox = (CheckBox)findViewById(R.id.id_check);

        acceptCheckBox.setOnClickListener(conditionClickListener);

        inscriptionButton.setOnClickListener(conditionClickListener);


        Intent intent=getIntent();
        concoursId=intent.getStringExtra("idConcours");
        // The text view also holds the id: LoadConditionTask reads it back from here when building
        // its request.
        concoursIdView.setText(concoursId);

        /**pour aller vers directement vers le page formulaire */
        Intent intent1 = new Intent(getApplicationContext(), Formulaire.class);
        // Formulaire is opened as soon as this screen is created, without waiting for the
        // checkbox.
        intent1.putExtra("idConcours",concoursId);
        startActivity(intent1);

    }

    /**
     * Enumeration du menu
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu (menu);

    }

    /**
     * Gestion des options du menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){

        switch (item.getItemId ()) {
            case android.R.id.home:
                // The up arrow acts like the back key.
                onBackPressed();
                break;

            case (R.id.id_menu):
                // Opens Home and closes this screen.
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * Listener du checkbox et du bouton de continuation
     */
    View.OnClickListener conditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            if (acceptCheckBox.isChecked()) {
                inscriptionButton.setVisibility(View.VISIBLE);
            } else {
                inscriptionButton.setVisibility(View.GONE);
            }

            switch (view.getId()) {
                case R.id.id_insc_btn_suite:
                    Intent intent = new Intent(getApplicationContext(), Formulaire.class);
                    intent.putExtra("idConcours",concoursId);
                    startActivity(intent);

                    break;

            }


        }
    };

    /**
     * Tache de récupération des données
     * @param url
     * @return
     */
    public String fetchConditions(String url,RequestBody requetBody){

         String idConcours = concoursIdView.getText().toString();
        // "0" is returned only when the call throws an IOException; the body is read whatever the
        // status code, so an error body reaches onPostExecute and fails in parsing there.
        String inscriptionResult = "0";
        Request inscriptionRequest;
        Response inscriptionResponse;
        inscriptionRequest =new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requetBody)
                .build();
        try{
            // Blocking call, valid only off the main thread.
            inscriptionResponse = AppHelper.getHttpClient().newCall(inscriptionRequest).execute();
            try {
                inscriptionResult =inscriptionResponse.body().string();
            }finally {
                if (inscriptionResponse !=null){
                    inscriptionResponse.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
        return inscriptionResult;
    }

    /**
     * Tache asynchrone de chargement des données et d'affichage
     */
    class LoadConditionTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog= new  ProgressDialog(ConditionCandidature.this);
        RequestBody request;
        @Override
        protected String doInBackground(String... strings) {

            // strings[0] must be supplied to executeOnExecutor; the refresh button is the only
            // caller and passes the service URL.
            return fetchConditions(strings[0],request);
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage( getResources().getString(R.string.progressMessage));
            progressDialog.show();
            request=new FormBody.Builder()
                    .add("idConcours",concoursIdView.getText().toString())
                    .build();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A failed call ("0") and an unparsable or empty array both end with an empty
            // conditions text; this screen never shows the no-connection panel from here.
            if(!"0".equals(result)){
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(result);
                    // Only the first object's "paragraphe" is displayed; further elements are
                    // ignored.
                    conditionsText.setText(jsonArray.getJSONObject(0).getString("paragraphe"));
                } catch (JSONException e) {
                    conditionsText.setText("");
                }
            } else {
                conditionsText.setText("");
            }

            super.onPostExecute(result);
        }

    }
}
