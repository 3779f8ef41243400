/*
 * Shows the open competitions of one category, lets the user filter them by text, and on a tap
 * prepares the chosen competition's centres, domains and levels before opening
 * ConditionCandidature. onCreate reads the category id from the "idCategorie" extra and starts a
 * LoadConcoursTask. Its onPreExecute builds the form body from that id on the main thread,
 * doInBackground posts it through fetchConcours, and onPostExecute binds the result to a
 * ConcoursAdapter or shows the no-connection panel. The search view filters through that adapter
 * once it exists. The tap handler rebuilds the public static label and id lists, which outlive
 * this activity.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.adapter.ConcoursAdapter;

import app.synetor.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcoursOuverts extends android.support.v7.app.AppCompatActivity {
    LinearLayout noConnectionLayout;
    TextView noConnectionText;
    ListView concoursList;
    /**
     * categoryId comes from the intent; selectedConcoursId is the id of the last tapped
     * competition, sent on as the "idConcours" extra.
     */
    String categoryId, selectedConcoursId;
    /**
     * Raw JSON text of the tapped competition's fields, kept static so they remain readable after
     * this activity is gone.
     */
    static String selectedLibelle,selectedCentres,selectedNiveaux,selectedDomaines;
    /**
     * The six lists form three label/id pairs, where index i of a label list belongs with index i
     * of the matching id list. After a tap each list starts with a placeholder at index 0 whose id
     * is "0", so a competition with two centres gives three entries in both centreLabels and
     * centreIds.
     */
    public static ArrayList<String> centreLabels = new ArrayList<>();
    public static ArrayList<String> centreIds = new ArrayList<>();
    public static ArrayList<String> niveauLabels = new ArrayList<>();
    public static ArrayList<String> niveauIds = new ArrayList<>();
    public static ArrayList<String> domaineLabels=new ArrayList<>();
    public static ArrayList<String> domaineIds= new ArrayList<>();

    /**
     * Set by fetchConcours to true when the last response had status 401, and to false for any
     * other status.
     */
    private boolean unauthorized = false;
    /**
     * Null until the first successful load; the query listener checks for that before filtering.
     */
    ConcoursAdapter adapter;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_actifs);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent=getIntent();
        // Must be present: onPreExecute calls toString on it.
        categoryId=intent.getStringExtra("idCategorie");
             // Récupération de l'identifiant de la catégorie

        new LoadConcoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // These lookups come after the load has been started. That order works because
        // onPreExecute, which runs at once, needs only categoryId and the dialog, and
        // onPostExecute runs on the main thread, so it cannot run before onCreate has returned.
        searchView=(SearchView)findViewById(R.id.id_search_in_list);
        searchView.setOnQueryTextListener(queryListener);

        noConnectionLayout=(LinearLayout)findViewById(R.id.id_home_noconnexion);
        noConnectionText=(TextView) findViewById(R.id.id_texte_no_connexion);

        TextView refreshButton = (TextView) findViewById(R.id.id_home_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionLayout.setVisibility(View.GONE);
                // A new task each time, since an AsyncTask instance runs only once.
                new LoadConcoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        concoursList=(ListView) findViewById(R.id.id_listeConcoursActif);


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
     * Gestion des options du  menu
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
     * Gestion de la saisie dans la zone de recherche
     */
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null) {
                // While no list has loaded, typed text is ignored because there is nothing to
                // filter.
                adapter.getFilter().filter(s);
            }
            return true;
        }

    };
    /**
     * Tache de récupération des données
     * @param url
     * @param requetBody
     * @return
     */
    public  String fetchConcours(String url, RequestBody requetBody){
        // Any status other than 200, and any IOException, yields "0"; that is not a JSON array, so
        // onPostExecute shows the no-connection panel.
        String inscriptionResult = "0";
        Request inscriptionRequest;
        Log.e("urlcategorie",url);
        Response inscriptionResponse;
        inscriptionRequest =new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requetBody)
                .build();
        try{
            // Blocking call, valid only off the main thread, as from doInBackground.
            inscriptionResponse = AppHelper.getHttpClient().newCall(inscriptionRequest).execute();
            try {
                // Assigned on every response, so a later response with any other status clears the
                // flag.
                unauthorized = inscriptionResponse.code() == 401; // 401 UNAUTHORIZED error
                if( inscriptionResponse.code() == 200 ){
                    // Read before close() in the finally block releases the connection.
                    inscriptionResult =inscriptionResponse.body().string();
                }
            }finally {
                if (inscriptionResponse !=null){
                    inscriptionResponse.close();
                }
            }
        } catch (IOException e) {
            return "0";
        }
        return inscriptionResult;
    }

    /**
     * Tache asynchrone d'affichage des données
     */
    class LoadConcoursTask extends AsyncTask<String,String, String> {
        JSONArray concours =null;
        /**
         * Built in onPreExecute on the main thread and posted by doInBackground; onPreExecute
         * always runs first, so it is set before use.
         */
        RequestBody request;
        ProgressDialog progressDialog=new ProgressDialog(ConcoursOuverts.this);
        @Override
        protected String doInBackground(String... strings) {
            // POST to this path on the server base URL, with the category id as the form field
            // "idCategorie".
            String url= AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/listeConcours";
            return fetchConcours(url,request);
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissal is skipped once the activity is destroyed, since the dialog's window is
            // gone with it.
            if (!isDestroyed()) progressDialog.dismiss();
            try {
                concours= new JSONArray(result);
                Log.e("ma listt",concours.toString());
                // An empty array (no open competition in the category) is shown as an empty list;
                // a first element without "libelleConcours" throws JSONException and is handled the
                // same way as a failed fetch.
                if (concours!= null && (concours.length() == 0 || concours.getJSONObject(0) != null &&  concours.getJSONObject(0).getString("libelleConcours")!= null)){
                    adapter=new ConcoursAdapter(ConcoursOuverts.this,concours);
                    concoursList.setAdapter(adapter);
                    concoursList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped row is read from the adapter, the object the search
                            // filter acts on, rather than from the concours array.
                            selectedLibelle=adapter.getItem(position).optString("libelleConcours");
                            selectedCentres=adapter.getItem(position).optString("listeCentres");
                            selectedNiveaux=adapter.getItem(position).optString("listeNiveaux");
                            selectedDomaines=adapter.getItem(position).optString("listeDomaines");
                            JSONArray centre,domaine,niveau;
                            try {
                                // These fields hold JSON arrays encoded as strings; optString
                                // gives "" when a field is absent, and parsing "" throws, which
                                // the catch below turns into the no-connection panel.
                                centre=new JSONArray(selectedCentres);
                                domaine=new JSONArray(selectedDomaines);
                                niveau=new JSONArray(selectedNiveaux);
                                // Fresh lists are made on each tap so entries from a previously
                                // tapped competition never remain.
                                centreLabels=new ArrayList<>();
                                domaineLabels=new ArrayList<>();
                                niveauLabels=new ArrayList<>();
                                centreIds=new ArrayList<>();
                                domaineIds=new ArrayList<>();
                                niveauIds=new ArrayList<>();
                                // The placeholders go in first so that index 0 of each pair is the
                                // prompt with id "0" and real entries start at index 1.
                                centreLabels.add("--Choisir un centre--");
                                domaineLabels.add("--Choisir un domaine --");
                                niveauLabels.add("--Choisir un niveau--");
                                centreIds.add("0");
                                domaineIds.add("0");
                                niveauIds.add("0");
                                for(int i=0;i<centre.length();i++)
                                {
                                    // getJSONObject throws if an element is not an object; the
                                    // optString calls give "" for missing keys instead of failing.
                                    JSONObject jsonObject=centre.getJSONObject(i);
                                    centreLabels.add(jsonObject.optString("libelleCentre"));
                                    centreIds.add(jsonObject.optString("idCentre"));

                                }
                                for(int i=0;i<domaine.length();i++)
                                {
                                    JSONObject jsonObject=domaine.getJSONObject(i);
                                    domaineLabels.add(jsonObject.optString("libelleDomaine"));
                                    domaineIds.add(jsonObject.optString("idDomaine"));

                                }
                                for(int i=0;i<niveau.length();i++)
                                {
                                    JSONObject jsonObject=niveau.getJSONObject(i);
                                    niveauLabels.add(jsonObject.optString("libelleNiveau"));
                                    niveauIds.add(jsonObject.optString("idNiveau"));

                                }
                                // The next screen is started only after all three pairs of lists
                                // are filled.
                                selectedConcoursId=adapter.getItem(position).optString("idConcours");
                                Intent intent=new Intent(getApplicationContext(),ConditionCandidature.class);
                                intent.putExtra("idConcours",selectedConcoursId);
                                startActivity(intent);
                            } catch (JSONException e) {
                                // A malformed nested array stops the navigation and shows the
                                // panel instead.
                                noConnectionLayout.setVisibility(View.VISIBLE);
                            }

                        }

                    });
                }
                else
                {
                    noConnectionLayout.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                noConnectionLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage( getResources().getString(R.string.progressMessage));
            progressDialog.show();
            // Built here on the main thread so that doInBackground only has to send it; the form
            // carries the single field idCategorie.
            request=new FormBody.Builder()
                    .add("idCategorie", categoryId.toString())
                    .build();
            super.onPreExecute();
        }
    }

}
