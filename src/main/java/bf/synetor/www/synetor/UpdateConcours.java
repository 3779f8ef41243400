/*
 * Lets a candidate edit an existing exam registration and send it back to the server. The form is
 * prefilled from static fields of ListeInscriptionActivity and from the user profile stored in
 * preferences. LoadCentresTask fetches the exam centres into a spinner, and the centre listener
 * keeps selectedCentreId in step with that spinner. The date listener keeps February days within
 * range. The validate button runs SubmitInscriptionTask, which builds the form body on the UI
 * thread and posts it through postForm on a worker thread. On success it moves to
 * ListeInscriptionActivity.
 */
package bf.synetor.www.synetor;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.synetor.AppHelper;
import app.synetor.Constants;
import app.synetor.DateUtils;
import app.synetor.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConcours extends AppCompatActivity {

    private Spinner centreSpinner, daySpinner, monthSpinner, yearSpinner;
    private EditText referenceEdit, schoolEdit, diplomaTitleEdit;
    private TextView concoursLabel;
    private LinearLayout diplomaBox;

    /**
     * selectedCentreId is only set by centreSelectedListener. dateDiplome is rebuilt in
     * SubmitInscriptionTask.onPreExecute from the three date spinners.
     */
    String concoursId, selectedCentreId, selectedCentreLabel, dateDiplome;

    Button validateButton;
    String candidateId;

    /**
     * Spinner position of the centre already registered, offset by one for the placeholder entry.
     * It stays 0 (the placeholder) unless a loaded centre matches.
     */
    int selectedCentrePosition;
    /**
     * Parallel lists: label i and id i describe the same centre. Index 0 is always the
     * placeholder, whose id is "0".
     */
    ArrayList<String> centreLabels = new ArrayList<>();
    ArrayList<String> centreIds = new ArrayList<>();

    /**
     * Used both to fill the year spinner and to restore its selection from the saved diploma date.
     */
    private ArrayList<String> yearList;
    private boolean notAuthorized = false;

    LinearLayout noConnexionLayout;
    LinearLayout diplomaZone;
    TextView noConnexionText;

    ArrayAdapter<String> centreAdapter;

    /**
     * Parses the KEY_INFO_USER preference. getString throws on any missing key, which leads to the
     * toast and a false return; paysNaissance is read with optString, so it may be absent. A
     * literal "null" string becomes an empty string.
     */
    private boolean loadUserInfo() {
        JSONObject infoUserObject;
        try {
            infoUserObject = new JSONObject(
                    AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
            // Stored in the field; SubmitInscriptionTask re-reads it from the preference before
            // posting.
            candidateId = infoUserObject.getString("idCandidat");
            String lastname = infoUserObject.getString("nom");
            if (lastname.equalsIgnoreCase("null")) {
                lastname = "";
            }
            String firstname = infoUserObject.getString("prenom");
            if (firstname.equalsIgnoreCase("null")) {
                firstname = "";
            }
            String email = infoUserObject.getString("email");
            if (email.equalsIgnoreCase("null")) {
                email = "";
            }

            String tel = infoUserObject.getString("tel");
            if (tel.equalsIgnoreCase("null")) {
                tel = "";
            }
            String telSecondaire = infoUserObject.getString("telSecondaire");
            if (telSecondaire.equalsIgnoreCase("null")) {
                telSecondaire = "";
            }

            String cni = infoUserObject.getString("numCnib");
            if (cni.equalsIgnoreCase("null")) {
                cni = "";
            }
            String lieu = infoUserObject.getString("lieuNaissance");
            if (lieu.equalsIgnoreCase("null")) {
                lieu = "";
            }
            String pays = infoUserObject.optString("paysNaissance");
            if (pays.equalsIgnoreCase("null")) {
                pays = "";
            }
            // onCreate later overwrites this label with ListeInscriptionActivity.concoursLabel.
            concoursLabel.setText(ConcoursOuverts.selectedLibelle);


            return true;
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Echec d'initialisation de certaines données", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Blocking POST through the shared AppHelper client, so it is only called from doInBackground.
     * Any non-200 status or IOException yields "0". That marker parses neither as a JSON object
     * nor as an array, so both tasks fall into their JSONException branch.
     */
    public String postForm(String urlParam, RequestBody requestBody) {
        new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        Request requestPost = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(urlParam)
                .post(requestBody).build();
        try {
            Response httpResponse = AppHelper.getHttpClient().newCall(requestPost).execute();
            try {
                // Records a 401 reply separately from other failures before the status is reduced
                // to "0".
                notAuthorized = httpResponse.code() == 401;
                return httpResponse.code() == 200 ? httpResponse.body().string()
                        : "0";
            } finally {
                httpResponse.close();
            }
        } catch (IOException e) {
            return "0";
        }

    }

    /**
     * Reads the form views in onPreExecute on the UI thread to build requestBody. doInBackground
     * then only performs the network post.
     */
    class SubmitInscriptionTask extends AsyncTask<String, String, String> {
        JSONArray results = null;
        ProgressDialog progressDialog = new ProgressDialog(UpdateConcours.this);
        RequestBody requestBody;

        @Override
        protected String doInBackground(String... strings) {
            String urlParam = strings[0];
            return postForm(urlParam, requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            try {
                JSONObject oneObject = new JSONObject(s);
                // The flag is compared as text, so both a JSON boolean true and the string "true"
                // count as success. A missing "succes" key throws and ends in the generic failure
                // toast.
                if ("true".equals(oneObject.get("succes").toString())) {
                    Toast.makeText(getApplicationContext(), oneObject.optString("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                    // The registration list is opened after success; failure keeps the form open
                    // so the user can correct it.
                    finish();
                    Intent otherActivity = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                    startActivity(otherActivity);
                } else {
                    Toast.makeText(getApplicationContext(), oneObject.optString("libelleMessage").toString(), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            // The validate listener has already rejected position Constants.ZERO in all three date
            // spinners, so the year label here is a number. The day position is passed as is and
            // the month position minus one.
            int dayPos = daySpinner.getSelectedItemPosition();
            int monthPos = monthSpinner.getSelectedItemPosition();
            int year = Integer.parseInt(yearSpinner.getSelectedItem().toString());
            dateDiplome = DateUtils.formatDateHtml(DateUtils.makeDate(dayPos, monthPos - 1, year));

            // The profile is re-read so that login, password and cnib come from the currently
            // stored values.
            JSONObject userObject = null;
            try {
                userObject = new JSONObject(AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
            } catch (JSONException e) {
            }
            candidateId = userObject.optString("idCandidat");
            // The concours and session ids come from ListeInscriptionActivity, and the centre id
            // comes from the last centreSelectedListener call.
            requestBody = new FormBody.Builder()
                    .add("idConcours", ListeInscriptionActivity.concoursId.toString())
                    .add("idSession", ListeInscriptionActivity.sessionId)
                    .add("idCandidat", candidateId)
                    .add("idCentre", selectedCentreId.toString())
                    .add("libelleDiplome", diplomaTitleEdit.getText().toString())
                    .add("ecole", schoolEdit.getText().toString())
                    .add("refDiplome", referenceEdit.getText().toString())
                    .add("dateDiplome", dateDiplome)
                    .add("login", userObject.optString("tel"))
                    .add("password", userObject.optString("motDePasse"))
                    .add("cnib", userObject.optString("numCnib"))
                    .build();
            super.onPreExecute();
        }
    }

    /**
     * Posts the concours and session ids and expects a JSON array of objects with idCentre and
     * libelleCentre.
     */
    class LoadCentresTask extends AsyncTask<String, String, String> {
        JSONArray results = null;
        ProgressDialog progressDialog = new ProgressDialog(UpdateConcours.this);
        RequestBody requestBody;

        @Override
        protected String doInBackground(String... strings) {
            String urlParam = strings[0];
            return postForm(urlParam, requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            try {
                results = new JSONArray(s);

                // getJSONObject(0) throws on an empty array, and getString throws when the first
                // entry lacks libelleCentre. Both cases end in the catch block and show the
                // no-connection layout.
                if (results.getJSONObject(0) != null &&
                        results.getJSONObject(0).getString("libelleCentre") != null) {
                    // The lists are rebuilt on every load, so a refresh does not duplicate
                    // entries.
                    centreLabels = new ArrayList<>();
                    centreIds = new ArrayList<>();
                    centreLabels.add("--Choisir un centre--");
                    centreIds.add("0");
                    for (int i = 0; i < results.length(); i++) {
                        centreLabels.add(results.getJSONObject(i).optString("libelleCentre"));
                        centreIds.add(results.getJSONObject(i).optString("idCentre"));

                        // Example: if the registered centre is the third entry (i = 2),
                        // selectedCentrePosition becomes 3, because the placeholder occupies
                        // position 0.
                        if (results.getJSONObject(i).optString("idCentre").equalsIgnoreCase(ListeInscriptionActivity.centreId)) {
                            selectedCentrePosition = i + 1;
                        }
                    }
                    // A new adapter over the new lists keeps spinner positions aligned with the
                    // indices the centre listener reads.
                    centreAdapter = new ArrayAdapter<String>(
                            getApplicationContext(), android.R.layout.simple_spinner_item, centreLabels);
                    centreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    centreSpinner.setAdapter(centreAdapter);
                    // Preselects the candidate's current centre, or the placeholder if none
                    // matched.
                    centreSpinner.setSelection(selectedCentrePosition);
                    diplomaZone.setVisibility(View.VISIBLE);
                } else {
                    noConnexionLayout.setVisibility(View.VISIBLE);
                    diplomaZone.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                noConnexionLayout.setVisibility(View.VISIBLE);
                diplomaZone.setVisibility(View.GONE);

            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            requestBody = new FormBody.Builder()
                    .add("idConcours", ListeInscriptionActivity.concoursId.toString())
                    .add("idSession", ListeInscriptionActivity.sessionId)
                    .build();
            super.onPreExecute();
        }
    }

    /**
     * Only the three date spinners are required here. A placeholder in any of them stops the
     * submit with a toast, so SubmitInscriptionTask never parses an empty year.
     */
    View.OnClickListener validateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_btn_form_valider:
                    if (daySpinner.getSelectedItemPosition() == Constants.ZERO || monthSpinner.getSelectedItemPosition() == Constants.ZERO
                            || yearSpinner.getSelectedItemPosition() == Constants.ZERO) {
                        Toast.makeText(getApplicationContext(), "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // A new task per click, since an AsyncTask instance runs only once.
                    SubmitInscriptionTask submitTask = new SubmitInscriptionTask();
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/updateInscriptionData");
                    break;

                default:
                    return;
            }
        }
    };
    /**
     * Maps the spinner position to the same index in centreLabels and centreIds. The placeholder
     * at 0 yields id "0".
     */
    AdapterView.OnItemSelectedListener centreSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            if (parent.getId() == R.id.id_form_centre) {
                selectedCentreLabel = centreLabels.get(i);
                selectedCentreId = centreIds.get(i);

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };
    /**
     * Shared by the day, month and year spinners, and dispatches on the parent's view id.
     */
    AdapterView.OnItemSelectedListener dateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            // When February (position Constants.TWO) and a year are chosen, a day past that year's
            // February limit is set back to the limit position, with a toast giving the day count.
            if (parent.getId() == R.id.id_form_diplome_jour) {
                if (monthSpinner.getSelectedItemPosition() == Constants.TWO &&
                        yearSpinner.getSelectedItemPosition() != Constants.ZERO &&
                        parent.getSelectedItemPosition() > (DateUtils.isLeapYear(Integer.parseInt(yearSpinner.getSelectedItem().toString()))
                                ? Constants.LEAP_FEBRUARY_DAYS : Constants.FEBRUARY_DAYS)) {
                    if (DateUtils.isLeapYear(Integer.parseInt(yearSpinner.getSelectedItem().toString()))) {
                        daySpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                        Toast.makeText(getApplicationContext(),
                                "Le mois de fevrier de l'année  " + yearSpinner.getSelectedItem().toString() + " est de 29 jours, merci de  revoir  votre date!",
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        daySpinner.setSelection(Constants.FEBRUARY_DAYS);
                        Toast.makeText(getApplicationContext(),
                                "Le mois de fevrier de l'année  " + yearSpinner.getSelectedItem().toString() + " est de 28 jours, merci de  revoir  votre date!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

            // Caps the day at LEAP_FEBRUARY_DAYS without looking at the year; the year branch
            // below narrows it further for non-leap years.
            if (parent.getId() == R.id.id_form_diplome_mois) {
                if (parent.getSelectedItemPosition() == Constants.TWO &&
                        daySpinner.getSelectedItemPosition() > Constants.LEAP_FEBRUARY_DAYS) {
                    Toast.makeText(getApplicationContext(),
                            "Le Mois de  " + parent.getSelectedItem().toString() + "  ne peut excéder 29 jours, merci de  revoir le jour!",
                            Toast.LENGTH_LONG)
                            .show();
                    daySpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                }
            }
            // In a non-leap year with February chosen, a day at or above LEAP_FEBRUARY_DAYS drops
            // to FEBRUARY_DAYS. A year item that is not an integer throws NumberFormatException,
            // and the check is skipped.
            if (parent.getId() == R.id.id_form_diplome_annee) {
                boolean isLeap = false;
                try {
                    isLeap = DateUtils.isLeapYear(Integer.parseInt(parent.getSelectedItem().toString()));

                    if (!isLeap &&
                            monthSpinner.getSelectedItemPosition() == Constants.TWO &&
                            daySpinner.getSelectedItemPosition() >= Constants.LEAP_FEBRUARY_DAYS) {
                        Toast.makeText(getApplicationContext(),
                                "L'année " + parent.getSelectedItem().toString() + " n'est pas bissextile, donc ne peut exceder 28 jours, merci de revoir le jour",
                                Toast.LENGTH_LONG)
                                .show();
                        daySpinner.setSelection(Constants.FEBRUARY_DAYS);
                    }
                } catch (NumberFormatException f) {

                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_concours);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The lists are seeded with the placeholder in the same layout that LoadCentresTask
        // rebuilds.
        centreLabels = new ArrayList<>();
        centreIds = new ArrayList<>();
        centreLabels.add("--Choisir un centre--");
        centreIds.add("0");
        Calendar c = Calendar.getInstance();
        int yearNow = c.get(Calendar.YEAR);
        // The year choices run from forty years before the current year up to the current year.
        yearList = FormUtils.yearRange(yearNow - 40, yearNow - 0);

        schoolEdit = (EditText) findViewById(R.id.id_form_etablissement);

        referenceEdit = (EditText) findViewById(R.id.id_form_reference);
        diplomaTitleEdit = (EditText) findViewById(R.id.id_form_intitule_diplome);
        centreSpinner = (Spinner) findViewById(R.id.id_form_centre);

        concoursLabel = (TextView) findViewById(R.id.id_form_concours);
        diplomaBox = (LinearLayout) findViewById(R.id.id_box_diplome);
        validateButton = (Button) findViewById(R.id.id_btn_form_valider);

        validateButton.setOnClickListener(validateClickListener);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, (List<String>) null);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner = (Spinner) findViewById(R.id.id_form_diplome_jour);
        // Each date spinner is filled first and then given the shared date listener.
        AppHelper.fillSpinner(this, daySpinner, FormUtils.dayList());
        daySpinner.setOnItemSelectedListener(dateSelectedListener);
        monthSpinner = (Spinner) findViewById(R.id.id_form_diplome_mois);
        AppHelper.fillSpinner(this, monthSpinner, FormUtils.monthList());
        monthSpinner.setOnItemSelectedListener(dateSelectedListener);
        yearSpinner = (Spinner) findViewById(R.id.id_form_diplome_annee);
        AppHelper.fillSpinner(this, yearSpinner, yearList);
        yearSpinner.setOnItemSelectedListener(dateSelectedListener);
        centreSpinner.setOnItemSelectedListener(centreSelectedListener);
        // Must run after concoursLabel is found above, because loadUserInfo sets its text.
        loadUserInfo();
        concoursId = getIntent().getStringExtra("idConcours");
        // The text "null" for the stored diploma reference is shown as an empty field.
        referenceEdit.setText(ListeInscriptionActivity.diplomaRef.equalsIgnoreCase("null") ? "" : ListeInscriptionActivity.diplomaRef);
        // Replaces the label that loadUserInfo set from ConcoursOuverts.
        concoursLabel.setText(ListeInscriptionActivity.concoursLabel);
        schoolEdit.setText(ListeInscriptionActivity.school);
        diplomaTitleEdit.setText(ListeInscriptionActivity.diplomaTitle);
        // The saved diploma date must be in yyyy-MM-dd form. It is reformatted by
        // DateUtils.formatDate before the spinners are set. A ParseException leaves the spinners
        // at their defaults.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            DateUtils.restoreSpinnerSelection(daySpinner, monthSpinner, yearSpinner, yearList, DateUtils.formatDate(sdf.parse(ListeInscriptionActivity.diplomaDate)));

        } catch (ParseException e) {

        }

        // Found before the task starts, because LoadCentresTask.onPostExecute toggles
        // noConnexionLayout and diplomaZone.
        noConnexionLayout = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);
        diplomaZone = (LinearLayout) findViewById(R.id.zoneDiplome);
        TextView refreshView = (TextView) findViewById(R.id.id_home_refresh);

        LoadCentresTask centerTask = new LoadCentresTask();
        centerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/concoursCentre");

        // Hides the no-connection layout and reloads the centres with a new task.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnexionLayout.setVisibility(View.GONE);
                LoadCentresTask centerTask = new LoadCentresTask();
                centerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/concoursCentre");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starts Home and finishes this activity, then still calls onBackPressed.
            case R.id.id_menu:
                Intent otherActivity = new Intent(getApplicationContext(), Home.class);
                startActivity(otherActivity);
                finish();
                onBackPressed();
                break;
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
