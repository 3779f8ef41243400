/*
 * Shows the list of open competition categories fetched from the server and opens the competitions
 * screen for the one tapped. onCreate starts a LoadCategoriesTask. Its doInBackground calls
 * fetchCategories off the main thread, and its onPostExecute either fills the list through
 * NiveauAdapter or shows the no-connection panel. The refresh button hides that panel and starts a
 * fresh task. The tapped category's id goes to ConcoursOuverts as the "idCategorie" extra.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

import app.adapter.NiveauAdapter;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe pour construire l'activité et afficher la liste des catégories de concours.
 */

public class CategorieConcoursOuvert extends android.support.v7.app.AppCompatActivity {
    LinearLayout noConnectionLayout;
    TextView noConnectionText;
    ListView categoriesList;
    /**
     * categoryUrl is written by the background task before each fetch; selectedCategoryId holds
     * the id of the last tapped row and is what goes into the next screen's intent.
     */
    String categoryUrl,selectedCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_niveau);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        noConnectionLayout=(LinearLayout)findViewById(R.id.id_home_noconnexion);
        noConnectionText=(TextView) findViewById(R.id.id_texte_no_connexion);

        TextView refreshButton = (TextView) findViewById(R.id.id_home_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionLayout.setVisibility(View.GONE);
                // A new task is built on each tap because an AsyncTask instance can be executed
                // only once; the thread pool executor lets it run alongside other tasks instead of
                // queuing behind them.
                new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        categoriesList=(ListView) findViewById(R.id.id_listeConcours);

        // Loads the list once on creation; any later load comes from the refresh button.
        new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Enumérateur des options du menu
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
                // The action bar's up arrow behaves like the back key and returns to the previous
                // screen.
                onBackPressed();
                break;

            case (R.id.id_menu):
                // The menu entry opens Home and closes this activity.
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected (item);
    }
    /**
     * Methode permettant d'appeller l'API pour récuperer la liste  des catégories
     * @return
     */
    public  String fetchCategories(String url){
        // The result is "0" when the server answers with any status other than 200, and "10" when
        // the call itself throws; neither is a JSON array, so onPostExecute ends in its catch and
        // shows the no-connection panel in both cases.
        String inscriptionResult = "0";
        Request inscriptionRequest;
        Response inscriptionResponse;
        inscriptionRequest =new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .build();
        try{
            // execute() blocks until the response arrives, so this method must be called from a
            // background thread such as doInBackground.
            inscriptionResponse = AppHelper.getHttpClient().newCall(inscriptionRequest).execute();
            try {
                if( inscriptionResponse.code() == 200 ){
                    // body().string() reads the whole body into memory and has to run before
                    // close() in the finally block releases the connection.
                    inscriptionResult =inscriptionResponse.body().string();
                }
            }finally {
                if (inscriptionResponse !=null){
                    inscriptionResponse.close();
                }
            }
        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////"+e.getCause());
            return "10";
        }
        return inscriptionResult;
    }

    /**
     * Tache asynchrone de chargement des données et d'affichage
     */
    class LoadCategoriesTask extends AsyncTask<String,String,String> {
        /**
         * Kept on the task so the item click listener can look up the tapped row's object by its
         * position.
         */
        JSONArray categories =null;
        /**
         * One progress dialog per task, shown in onPreExecute and dismissed in onPostExecute on
         * the main thread, unless the activity was destroyed meanwhile and its window with it.
         */
        ProgressDialog progressDialog =new ProgressDialog(CategorieConcoursOuvert.this);
        @Override
        protected String doInBackground(String... strings) {
            // A plain GET on this path appended to the server base URL; no parameters are sent.
            categoryUrl = AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/listeCategorieConcoursOuverts";
            return fetchCategories(categoryUrl);
        }

        @Override
        protected void onPostExecute(String result) {

            if (!isDestroyed()) progressDialog.dismiss();
            try {

                // A body containing "messageErreur" is taken as an error object from the server,
                // and its message replaces the panel's default text at 15sp instead of a list
                // being shown.
                if(result.contains("messageErreur")){
                    JSONObject resultJson =new JSONObject(result);
                    noConnectionLayout.setVisibility(View.VISIBLE);
                    noConnectionText.setText(resultJson.optString("messageErreur"));
                    noConnectionText.setTextSize(15);
                }
                else{
                    categories = new JSONArray(result);
                    // Only the first element is checked for a "libelle" field; getString throws
                    // when it is missing and an empty array "[]" throws on index 0, so both cases
                    // reach the catch below and show the no-connection panel.
                    if (categories.getJSONObject(0) != null &&  categories.getJSONObject(0).getString("libelle")!= null){
                        NiveauAdapter adapter = new NiveauAdapter(CategorieConcoursOuvert.this, categories);
                        categoriesList.setAdapter(adapter);
                        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                JSONObject jsonObject=null;
                                try {
                                    // Positions map straight to indexes in categories, the same
                                    // array handed to the adapter.
                                    jsonObject=categories.getJSONObject(position);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    selectedCategoryId=jsonObject.getString("idCategorieConcours");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent =new Intent(getApplicationContext(),ConcoursOuverts.class);
                                // ConcoursOuverts reads this extra as its category id.
                                intent.putExtra("idCategorie",selectedCategoryId);
                                startActivity(intent);

                            }
                        });
                    }
                    else
                    {
                        noConnectionLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                // Any failure, including a non-JSON result such as "0" or "10", is shown the same
                // way as a lost connection.
                noConnectionLayout.setVisibility(View.VISIBLE);
            }


            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole fetch.
            progressDialog.setMessage( getResources().getString(R.string.progressMessage));
            progressDialog.show();

        }
    }


}
