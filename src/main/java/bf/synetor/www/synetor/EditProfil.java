/*
 * Lets a signed-in candidate view and edit their profile, then send it to the web service.
 * onCreate builds the form and fills the day, month and year spinners. It then copies the cached
 * user JSON from the "KEY_INFO_USER" preference into the fields, while LoadInscriptionDataTask
 * asks the server whether the CNIB fields may be edited. Listeners keep the form live: the sex
 * spinner and the marriage checkboxes show or hide the maiden-name inputs, and spinner changes
 * re-run date validation. Saving runs validateForm, rebuilds birthDate and cnibDate from the
 * spinners, and UpdateAccountTask posts everything through postForm; on success the cached user
 * data is cleared and the login screen opens.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.synetor.AppHelper;
import app.synetor.Constants;
import app.synetor.DateUtils;
import app.synetor.FormUtils;

import bf.mfptps.econcoursbf.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the profile form; all state lives in view fields and a few cached values shared
 * between onCreate, the listeners and the two AsyncTasks.
 */
public class EditProfil extends AppCompatActivity {

    private Spinner sexSpinner;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText birthPlaceField;
    private  EditText maidenNameField;
    private EditText cnibField;
    private TextView cancelButton;
    private TextView saveButton;
    private LinearLayout maidenNameLayout;
    private TextView phoneView;
    private EditText secondaryPhoneField;
    private TextView birthDateView;
    private TextView cnibDateView;
    private TextView fullNameView;


    private Spinner birthDaySpinner;
    private Spinner birthMonthSpinner;
    private Spinner birthYearSpinner;
    private Spinner cnibDaySpinner;
    private Spinner cnibMonthSpinner;
    private Spinner cnibYearSpinner;
    private LinearLayout maidenNameBox;
    private CheckBox marriedCheckBox;
    private CheckBox maidenNameCheckBox;
    /**
     * Set from the cached epoch-millisecond string on load and rebuilt from the spinners on save;
     * UpdateAccountTask reads getTime() from it, so it must be non-null before that task starts.
     */
    private Date birthDate;
    private Date cnibDate;
    private JSONObject userInfo;
    /**
     * Year labels offered by the birth year spinner; restoreSpinnerSelection gets the same list so
     * it can map a stored date to a spinner position.
     */
    private ArrayList<String> birthYears;
    private ArrayList<String> cnibYears;
    private ArrayList<String> adultYears;
    private TextView titleView;
    /**
     * Read from the cached user info in onCreate and again in
     * LoadInscriptionDataTask.onPreExecute; sent as "idCandidat" in both requests.
     */
    private String candidateId;
    /**
     * Starts as the cached value and is recomputed by every validateForm call from the sex spinner
     * and the married checkbox.
     */
    private String civility;
    /**
     * Taken from the cached "tel" value; sent with the update and passed on to LoginActivity after
     * a successful save.
     */
    private String login;
    private String password;
    /**
     * Filled only in LoadInscriptionDataTask.onPreExecute and sent there as "cnib".
     */
    String cnibNumber;

    //======================================================
    //Networking
    boolean unauthorized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profil);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView = findViewById(R.id.id_title_entete);
        titleView.setText("Mon profil");

        //Get lists of years for the date spinners
        birthYears = FormUtils.yearRange(Calendar.getInstance().get(Calendar.YEAR)- 50, Calendar.getInstance().get(Calendar.YEAR) - 18);
        // The CNIB year spinner spans the current year minus 10 up to the current year, and the
        // birth year list above spans the current year minus 50 up to minus 18. Whether the ends
        // are included depends on how FormUtils.yearRange reads its bounds.
        cnibYears = FormUtils.yearRange(Calendar.getInstance().get(Calendar.YEAR)- 10, Calendar.getInstance().get(Calendar.YEAR) - 0);
        adultYears = FormUtils.yearRange(Calendar.getInstance().get(Calendar.YEAR)- 40, Calendar.getInstance().get(Calendar.YEAR) - 0);

        //Get action buttons
        cancelButton = findViewById(R.id.id_btn_profil_annuler);
        saveButton = findViewById(R.id.id_btn_profil_enreg);
        cancelButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        //Get married checkboxes
        marriedCheckBox = findViewById(R.id.id_mariee);
        // Both checkboxes share checkedListener, which tells them apart by view id.
        marriedCheckBox.setOnCheckedChangeListener(checkedListener);
        maidenNameCheckBox = findViewById(R.id.id_porte_nom_mari);
        maidenNameCheckBox.setOnCheckedChangeListener(checkedListener);

        //Preparing and get maiden name details
        maidenNameBox = findViewById(R.id.id_box_gestion_nom_jf);
        maidenNameLayout = findViewById(R.id.id_champ_jf);
        maidenNameField = findViewById(R.id.nom_jf);
        fullNameView = findViewById(R.id.id_nom_prenom_complet);
        // Updates the combined name display whenever the maiden name is typed.
        maidenNameField.addTextChangedListener(nameWatcher);

        //Get views to display date messages from validation
        birthDateView = findViewById(R.id.id_profil_info_date);
        cnibDateView = findViewById(R.id.id_profil_info_date_cnib);

        //Fill textfield and spinners with user's data
        lastNameField = findViewById(R.id.id_profil_nom);
        firstNameField = findViewById(R.id.id_profil_prenom);
        birthPlaceField = findViewById(R.id.id_profil_lieu_naissance);
        sexSpinner = findViewById(R.id.id_profil_sexe);

        AppHelper.fillSpinner(this, sexSpinner, FormUtils.genderList());
        // The sex spinner decides whether the maiden-name box is visible, through the
        // id_profil_sexe case of itemSelectedListener.
        sexSpinner.setOnItemSelectedListener(itemSelectedListener);

        phoneView = findViewById(R.id.id_profil_tel);

        secondaryPhoneField = findViewById(R.id.id_profil_tel2);
        emailField = findViewById(R.id.id_profil_mail);

        //Filling birth date
        birthDaySpinner = findViewById(R.id.id_profil_naissance_jour);
        AppHelper.fillSpinner(this, birthDaySpinner, FormUtils.dayList());
        birthDaySpinner.setOnItemSelectedListener(itemSelectedListener);

        birthMonthSpinner = findViewById(R.id.id_profil_naissance_mois);
        AppHelper.fillSpinner(this, birthMonthSpinner, FormUtils.monthList());
        birthMonthSpinner.setOnItemSelectedListener(itemSelectedListener);

        birthYearSpinner = findViewById(R.id.id_profil_naissance_annee);
        AppHelper.fillSpinner(this, birthYearSpinner, birthYears);
        birthYearSpinner.setOnItemSelectedListener(itemSelectedListener);

        //Filling Cnib details
        cnibField = findViewById(R.id.id_profil_cnib);
        cnibDaySpinner = findViewById(R.id.id_profil_cnib_jour);
        AppHelper.fillSpinner(this, cnibDaySpinner, FormUtils.dayList());

        cnibMonthSpinner = findViewById(R.id.id_profil_cnib_mois);
        AppHelper.fillSpinner(this, cnibMonthSpinner, FormUtils.monthList());

        cnibYearSpinner = findViewById(R.id.id_profil_cnib_annee);
        AppHelper.fillSpinner(this, cnibYearSpinner, cnibYears);
        // CNIB inputs start locked; LoadInscriptionDataTask.onPostExecute may unlock them once the
        // server replies, so this call must come before the task starts.
        setCnibFieldsEnabled(false);
        // execute() runs onPreExecute right here on the main thread, before the cached user data
        // below is read, so the task loads its own copy of the cache.
        new LoadInscriptionDataTask().execute();

        try{
            // getString throws on any missing key, and the catch below only logs it, so one absent
            // field leaves every later field unfilled.
            userInfo = new JSONObject(AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
            candidateId = userInfo.getString("idCandidat");
            civility = userInfo.getString("civilite");
            password = userInfo.getString("motDePasse");
            login = userInfo.getString("tel");
            if(login == null) login = userInfo.getString("login");

            lastNameField.setText(userInfo.getString("nom"));
            firstNameField.setText(userInfo.getString("prenom"));
            birthPlaceField.setText(userInfo.getString("lieuNaissance"));
            String sex = userInfo.getString("sexe");
            AppHelper.selectSpinnerByInitial(sexSpinner, sex);

            // Dates are stored as epoch-millisecond strings; a JSON null comes back from getString
            // as the text "null", so that value is skipped as well.
            if(userInfo.getString("dateNaissance") != null && !"null".equals(userInfo.getString("dateNaissance"))){
                birthDate = new Date(Long.parseLong(userInfo.getString("dateNaissance")));
                // formatDateHtml turns the Date into the text form that restoreSpinnerSelection
                // reads to select day, month and year, with birthYears used to find the year
                // position.
                DateUtils.restoreSpinnerSelection(birthDaySpinner, birthMonthSpinner, birthYearSpinner, birthYears, DateUtils.formatDateHtml(birthDate));
            }

            cnibField.setText(userInfo.getString("numCnib"));

            if(userInfo.getString("dateCnib") != null && !"null".equals(userInfo.getString("dateCnib"))){
                cnibDate = new Date(Long.parseLong(userInfo.getString("dateCnib")));
                DateUtils.restoreSpinnerSelection(cnibDaySpinner, cnibMonthSpinner, cnibYearSpinner, cnibYears, DateUtils.formatDateHtml(cnibDate));
            }

            phoneView.setText(userInfo.getString("tel"));
            String telSec = userInfo.getString("telSecondaire");
            // A JSON null would otherwise show the word "null" in the field; for example "null" or
            // "NULL" both become an empty string.
            String secondaryPhone = telSec.equalsIgnoreCase("null") ? "" : telSec;
            String mail = userInfo.getString("email");
            String email = mail.equalsIgnoreCase("null") ? "" : mail;

            secondaryPhoneField.setText(secondaryPhone);
            emailField.setText(email);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens Home and closes this screen; the action bar's up arrow acts like the
        // back key.
        switch (item.getItemId()) {
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(),Home.class));
                finish();
                onBackPressed();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turning off focus as well as enabled keeps the CNIB number from being typed into while
     * locked. The Boolean is unboxed, so passing null would throw a NullPointerException.
     */
    void setCnibFieldsEnabled(Boolean active){
        cnibDaySpinner.setEnabled(active);
        cnibMonthSpinner.setEnabled(active);
        cnibYearSpinner.setEnabled(active);
        cnibField.setEnabled(active);
        cnibField.setFocusable(active);
        cnibField.setFocusableInTouchMode(active);
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields get marked at
     * once. It also rewrites the last name, first name and birth place in place and recomputes
     * civility, so it has side effects even when it returns false.
     */
    private boolean validateForm() {
        boolean valid = true;

        //Validating sex field
        if (!AppHelper.validateSpinnerSelection(sexSpinner, getResources())) {
            valid = false;
        }

        //Validating date of birth field
        if (!AppHelper.validateSpinnerSelection(birthDaySpinner, getResources())) {
            valid = false;
        }

        if (!AppHelper.validateSpinnerSelection(birthMonthSpinner, getResources())) {
            valid = false;
        }

        if (!AppHelper.validateSpinnerSelection(birthYearSpinner, getResources())) {
            valid = false;
        }

        //Validating cnib field
        if (!AppHelper.validateSpinnerSelection(cnibDaySpinner, getResources())) {
            valid = false;
        }

        if (!AppHelper.validateSpinnerSelection(cnibMonthSpinner, getResources())) {
            valid = false;
        }

        if (!AppHelper.validateSpinnerSelection(cnibYearSpinner, getResources())) {
            valid = false;
        }

        //Validating lastname
        if (!AppHelper.validateRequiredText(lastNameField, getResources())) {
            valid = false;
        }else{
            // Only a valid last name is normalised; for example "doe" becomes "DOE".
            lastNameField.setText(lastNameField.getText().toString().toUpperCase());
        }

        //Validating firstname
        if (!AppHelper.validateRequiredText(firstNameField, getResources())) {
            valid = false;
        }else{
            firstNameField.setText(FormUtils.capitalize(firstNameField.getText().toString()));
        }

        //Validating birth place
        if (!AppHelper.validateRequiredText(birthPlaceField, getResources())) {
            valid = false;
        }else{
            birthPlaceField.setText(FormUtils.capitalize(birthPlaceField.getText().toString()));
        }


        //validating maiden name form
        if (!AppHelper.validateMaidenName(sexSpinner, marriedCheckBox, maidenNameCheckBox, maidenNameField, getResources())) {
            valid = false;
        }

        //validating cnib number
        if(!AppHelper.validateIdentifier(cnibField, getResources())){
            // The CNIB check is the only one here that shows its own toast.
            Toast.makeText(getApplicationContext(), "Cnib  non valide!", Toast.LENGTH_LONG).show();
            valid = false;
        }


        // Uses the first character of the sex label, upper-cased. A label starting with f or F
        // gives MADAME when married is checked and MADEMOISELLE otherwise; any other label gives
        // MONSIEUR. An empty label would make substring throw.
        civility = marriedCheckBox.isChecked() && "F".equals(sexSpinner.getSelectedItem().toString().substring(0, 1).toUpperCase()) ? Constants.Titles.MADAME : "F".equals(sexSpinner.getSelectedItem().toString().substring(0, 1).toUpperCase()) ? Constants.Titles.MADEMOISELLE : Constants.Titles.MONSIEUR;

        //Check birth date
        if(!AppHelper.validateDate(birthDaySpinner, birthMonthSpinner, birthYearSpinner, birthDateView)){
            // Only the day spinner gets the error background, even though the whole date failed.
            birthDaySpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            valid = false;
        }

        //Check cnib date
        if(AppHelper.validateRequiredText(cnibField, getResources())){
            if(!AppHelper.validateDate(cnibDaySpinner, cnibMonthSpinner, cnibYearSpinner, cnibDateView)){
                cnibDaySpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
                valid = false;
            }
        }

        return valid;
    }

    //Listeners
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows last name and maiden name joined by a slash, for example "DOE" and "ROE" give
            // "DOE/ROE". Only edits to the maiden name trigger this, so later last-name edits are
            // not reflected until the maiden name changes.
            if(!FormUtils.isBlank(maidenNameField.getText().toString())){
                fullNameView.setText(lastNameField.getText().toString() + "/" + maidenNameField.getText().toString());
            }else{
                fullNameView.setText("");
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compound, boolean isChecked) {
            // Checking married reveals the husband's-name checkbox, which in turn reveals the
            // maiden name field. Unchecking married only hides that checkbox; it does not uncheck
            // it or hide the maiden name field.
            switch(compound.getId()){
                case R.id.id_mariee:
                    //check maiden names
                    if(compound.isChecked()){
                        maidenNameCheckBox.setVisibility(View.VISIBLE);
                    }else{
                        maidenNameCheckBox.setVisibility(View.GONE);
                    }
                    break;
                case R.id.id_porte_nom_mari:
                    if(compound.isChecked()){
                        maidenNameLayout.setVisibility(View.VISIBLE);
                    }else{
                        maidenNameLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Birth day and month changes revalidate only the birth date. A birth year change
            // falls through and also revalidates the CNIB date three times, because each CNIB case
            // falls into the next.
            switch(adapterView.getId()){
                case R.id.id_profil_naissance_jour:
                case R.id.id_profil_naissance_mois:
                    AppHelper.validateDate(birthDaySpinner, birthMonthSpinner, birthYearSpinner, birthDateView);
                    break;

                case R.id.id_profil_naissance_annee:
                    AppHelper.validateDate(birthDaySpinner, birthMonthSpinner, birthYearSpinner, birthDateView);
                    //Falls through to the cnib date checks

                case R.id.id_profil_cnib_jour:
                    AppHelper.validateDate(cnibDaySpinner, cnibMonthSpinner, cnibYearSpinner, cnibDateView);
                    //Falls through

                case R.id.id_profil_cnib_mois:
                    AppHelper.validateDate(cnibDaySpinner, cnibMonthSpinner, cnibYearSpinner, cnibDateView);
                    //Falls through

                case R.id.id_profil_cnib_annee:
                    AppHelper.validateDate(cnibDaySpinner, cnibMonthSpinner, cnibYearSpinner, cnibDateView);
                    break;

                case R.id.id_profil_sexe:
                    // Compares the raw first character with "F" without upper-casing it, unlike
                    // validateForm, so a label starting with a lower-case f leaves the box hidden
                    // here.
                    boolean maybeWoman = sexSpinner.getSelectedItem().toString().substring(0, 1).equals("F");
                    if(maybeWoman){
                        //Display name
                        maidenNameBox.setVisibility(View.VISIBLE);
                    }else{
                        //Hide name
                        maidenNameBox.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.id_btn_profil_annuler:
                    finish();
                    break;
                case R.id.id_btn_profil_enreg:{
                    if(validateForm()){
                        //Getting birth date
                        int selectedDay = birthDaySpinner.getSelectedItemPosition();
                        int selectedMonth = birthMonthSpinner.getSelectedItemPosition();
                        // parseInt throws on a non-numeric label; the year spinner having passed
                        // validateForm is relied on here.
                        int selectedYear = Integer.parseInt(birthYearSpinner.getSelectedItem().toString());
                        birthDate = DateUtils.makeDate(selectedDay, selectedMonth-1, selectedYear);

                        //Getting cnib date
                        selectedDay = cnibDaySpinner.getSelectedItemPosition();
                        selectedMonth = cnibMonthSpinner.getSelectedItemPosition();
                        selectedYear = Integer.parseInt(cnibYearSpinner.getSelectedItem().toString());
                        cnibDate = DateUtils.makeDate(selectedDay, selectedMonth-1, selectedYear);

                        //Update
                        UpdateAccountTask updateAccountTask = new UpdateAccountTask();
                        // Uses the thread pool so the update can run even while
                        // LoadInscriptionDataTask, started with the default serial executor, is
                        // still pending. The URL arrives in doInBackground as strings[0].
                        updateAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/updateCompte");
                    }else{
                        Toast.makeText(getApplicationContext(), "Des erreurs existent sur les données saisies", Toast.LENGTH_LONG).show();
                    }

                }
                // The save case has no break and continues into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Blocking call, so it must run off the main thread, as both tasks do from doInBackground. It
     * returns the body for a 200 response, the status code as text otherwise (for example "500"),
     * and "0" on an IOException. Callers parse the result as JSON, so every non-200 result ends up
     * in their catch blocks.
     */
    public String postForm(String url, RequestBody requestBody) {
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();

        try(Response response = AppHelper.getHttpClient().newCall(request).execute()) {
            String result;
            // Set before the status check so it reflects the latest call even when the response is
            // not 200.
            unauthorized = response.code() == HttpURLConnection.HTTP_UNAUTHORIZED;
            if(response.code() == HttpURLConnection.HTTP_OK){
                // Reads the whole body as a string; try-with-resources closes the response
                // afterwards.
                result = response.body().string();
            }else{
                result = response.code() + "";
            }
            return result;
        } catch (IOException e) {
            return "0";
        }
    }

    /**
     * Sends the edited profile; the click handler must set birthDate and cnibDate before starting
     * it.
     */
    class UpdateAccountTask extends AsyncTask<String, String, String> {
        RequestBody requestBody;
        /**
         * Created with the activity as context when the task object is built, and dismissed in
         * onPostExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(EditProfil.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();

            // Built on the main thread in onPreExecute because it reads views. Names and birth
            // place have accents removed, while the maiden name, CNIB number, email and secondary
            // phone are sent as typed. Dates go as epoch milliseconds, matching how they are read
            // on load.
            requestBody = new FormBody.Builder().add("idCandidat", candidateId)
                    .add("login", login)
                    .add("password", password)
                    .add("nom", AppHelper.removeAccents(lastNameField.getText().toString()))
                    .add("prenom", AppHelper.removeAccents(firstNameField.getText().toString()))
                    .add("sexe", sexSpinner.getSelectedItem().toString().substring(0, 1))
                    .add("dateNaissance", Long.toString(birthDate.getTime()))
                    .add("lieuNaissance", AppHelper.removeAccents(birthPlaceField.getText().toString()))
                    .add("civilite", civility)
                    .add("nomJeuneFille", maidenNameField.getText().toString())
                    .add("numeroCnib", cnibField.getText().toString())
                    .add("dateCnib", Long.toString(cnibDate.getTime()))
                    .add("mail", emailField.getText().toString())
                    .add("telSecondaire", secondaryPhoneField.getText().toString())
                    .add("model", AppHelper.deviceModel)
                    .add("serial", AppHelper.deviceSerial)
                    .build();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the update URL passed to executeOnExecutor.
            return postForm(strings[0], requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            try{
                JSONObject responseObject = new JSONObject(s);
                // Expects a JSON object with "succes" and "libelleMessage". A missing key, or a
                // non-JSON result such as "401" or "0" from postForm, throws and shows the
                // connection-problem toast instead.
                if("true".equals(responseObject.get("succes").toString())){
                    Toast.makeText(getApplicationContext(), responseObject.get("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                    finish();
                    // Clearing the cache makes the user log in again, so the saved profile is
                    // reloaded from the server; the login is prefilled and the password left
                    // empty.
                    AppHelper.clearPreference("KEY_INFO_USER");
                    AppHelper.clearPreference("info_form");

                    //Goto login activity
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("login", login.toString());
                    intent.putExtra("password", "");
                    startActivity(intent);

                }else{
                    Toast.makeText(getApplicationContext(), responseObject.get("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                }
            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), "Problème de connexion. Merci de recommencer!", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }

            super.onPostExecute(s);
        }
    }

//=================================================================================================================
    //Get inscription data to check if there's a reclamation
    class LoadInscriptionDataTask extends AsyncTask<String, String, String> {
        RequestBody requestBody;
        JSONArray jsonArray = null;

        ProgressDialog progressDialog = new ProgressDialog(EditProfil.this);

        @Override
        protected String doInBackground(String... strings) {
            // Posts "cnib" and "idCandidat" from the body built in onPreExecute.
            return postForm(AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/inscriptionData", requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            Log.d("reclamation", SplashScreen.homeData.toString());
            try{
                // An empty array unlocks the CNIB fields, as does a first entry with no or empty
                // "recepisse". Otherwise they stay locked unless homeData's "reclamation" equals
                // "true", ignoring case. Any parse failure is swallowed, leaving the fields locked
                // as set in onCreate.
                jsonArray = new JSONArray(s);
                if(jsonArray.length()==0 ){
                    Log.d("test 1", "test");
                    setCnibFieldsEnabled(true);
                }else {
                    if (jsonArray == null || jsonArray.getJSONObject(0) == null || jsonArray.getJSONObject(0).optString("recepisse").isEmpty()) {
                        setCnibFieldsEnabled(true);
                        Log.d("test 3", "test");
                    } else {
                        setCnibFieldsEnabled(false);
                        if (SplashScreen.homeData.optString("reclamation").equalsIgnoreCase("true")) {
                            setCnibFieldsEnabled(true);
                            Log.d("test 2", "test");
                        }
                    }
                }
            }catch (Exception ex){}
            
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();
            try{
                // optString returns an empty string for a missing key instead of throwing, unlike
                // the getString calls in onCreate.
                JSONObject userInfo =   new JSONObject(AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
                cnibNumber  = userInfo.optString("numCnib");
                candidateId = userInfo.optString("idCandidat");
            }catch (JSONException e){}

            // Built here so doInBackground only has to send it.
            requestBody = new FormBody.Builder()
                    .add("cnib", cnibNumber)
                    .add("idCandidat", candidateId)
                    .build();
        }
    }
}
