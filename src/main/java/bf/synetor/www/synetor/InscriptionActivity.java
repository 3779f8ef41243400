/*
 * Runs a multi-step account sign-up screen. A long form collects identity, birth, ID-card and
 * password data. A device check then decides whether the phone number must be confirmed by an SMS
 * code before the account is created. Valider runs validateForm, then CheckDeviceTask. On a 200
 * answer it either calls SubmitRegistrationTask directly or first runs SendCodeTask, which makes a
 * 4-digit code, asks the server to text it and starts listening for the SMS. When the SMS arrives,
 * onReceived fills the code field, and the code button submits only if the typed code matches. The
 * tasks share state through activity fields: verifiedCode, generatedCode, codeValidated, birthDate
 * and cnibDate.
 */
package bf.synetor.www.synetor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.synetor.www.utils.SMSReceiver;
import bf.mfptps.econcoursbf.R;

import app.synetor.AppHelper;
import app.synetor.AppSignatureHelper;
import app.synetor.Constants;
import app.synetor.DateUtils;
import app.synetor.FormUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as SMSReceiver's callback, so an arriving SMS lands in onReceived on this instance. The
 * three AsyncTask inner classes read and write this activity's fields and views directly.
 */
public class InscriptionActivity extends AppCompatActivity implements SMSReceiver.SmsCallback {

    TextView titleText;
    TextView validerButton;
    TextView annulerButton;
    TextView validerCodeButton;
    TextView precCodeButton;
    TextView suiteButton;
    TextView accueilButton;
    EditText codeSmsField;
    EditText telephoneField;
    EditText motDePasse1Field;
    EditText motDePasse2Field;
    EditText nomField;
    EditText prenomField;
    EditText lieuNaissanceField;
    EditText nomJeuneFilleField;
    EditText cnibField;
    ScrollView scrollView;
    Spinner sexeSpinner;
    Spinner jourSpinner;
    Spinner moisSpinner;
    LinearLayout nomJfBox;
    LinearLayout champJfLayout;
    LinearLayout suiteBox;
    LinearLayout infoInscriptionLayout;
    TextView passwordInfo;
    TextView dateInfo;
    TextView cnibDateInfo;
    TextView nomPrenomComplet;
    String gender;
    EditText paysNaissanceField;
    /**
     * Code pulled from the received SMS by onReceived. It stays empty until then, so a length
     * under 4 means no code has been received yet.
     */
    String verifiedCode = "";
    Button obtainCodeButton;
    ProgressDialog progressDialog;
    CheckBox marieeBox;
    CheckBox porteNomMariBox;
    EditText nomJfEdit;
    LinearLayout infoValidationLayout;
    TextView infoValidationText;
    /**
     * Set to true only when CheckDeviceTask gets a 200 answer. The code-validation button does
     * nothing while it is false.
     */
    boolean codeValidated;
    /**
     * Written by postRequestWithStatus: true when the last call answered 401, false for any other
     * status.
     */
    boolean authFailed;
    Spinner anneeSpinner;
    /**
     * Taken once when the activity is created. Its year sets the bounds of the birth-year spinner.
     */
    Calendar calendar = Calendar.getInstance();
    Spinner cnibJourSpinner;
    Spinner cnibMoisSpinner;
    Spinner cnibYearSpinner;
    /**
     * Built from the spinners when Valider passes validation. SubmitRegistrationTask sends it as
     * epoch milliseconds, so it must be set before that task runs.
     */
    Date birthDate;
    Date cnibDate;
    String deviceModel;
    String deviceSerial;
    /**
     * Four-digit code made by SendCodeTask and sent in the SMS text. It is accepted at the
     * code-validation step as an alternative to verifiedCode.
     */
    String generatedCode = "";
    /**
     * First app signature from AppSignatureHelper. It is appended to the SMS body so the SMS
     * retriever can match the message to this app.
     */
    String clientId;
    /**
     * Non-null only while listening for the code SMS. onReceived nulls it after unregistering,
     * which stops onDestroy from unregistering it a second time.
     */
    private SMSReceiver smsReceiver;
    private ArrayList<String> yearList;
    /**
     * Birth-year bounds set in onCreate. If the current year is Y, the spinner runs from Y-50 to
     * Y-18.
     */
    int minYear;
    int maxYear;

    /**
     * Shared by all seven spinners. It branches on the view id of the spinner whose selection
     * changed.
     */
    Spinner.OnItemSelectedListener spinnerListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.id_sexe :
                    // Decides by the first letter of the selected gender label only. A label
                    // starting with "F" reveals the maiden-name section, and any other label hides
                    // it.
                    if (sexeSpinner.getSelectedItem().toString().substring(0, 1).equals("F")) nomJfBox.setVisibility(View.VISIBLE);
                    else nomJfBox.setVisibility(View.GONE);
                    break;
                case R.id.id_jour :
                    case R.id.id_mois :
                        // A change to day or month revalidates the birth date. The extra hint
                        // appears only when the date is valid and both day and month have item id
                        // 1.
                        if(AppHelper.validateDate(jourSpinner, moisSpinner, anneeSpinner, dateInfo)
                                && jourSpinner.getSelectedItemId() == 1 && moisSpinner.getSelectedItemId() == 1){
                            dateInfo.setVisibility(View.VISIBLE);
                            dateInfo.setText(getResources().getString(R.string.editInfoDateNaissance));
                        }
                        break;
                // A change of year only revalidates. AppHelper.validateDate receives dateInfo so
                // it can report on that view.
                case R.id.id_anne :
                    AppHelper.validateDate(jourSpinner, moisSpinner, anneeSpinner, dateInfo);
                    break;
                // The three ID-card date spinners share one validation call, so changing any part
                // rechecks the whole ID-card date.
                case R.id.id_profil_cnib_jour :
                case R.id.id_profil_cnib_mois :
                case R.id.id_profil_cnib_annee:
                    AppHelper.validateDate(cnibJourSpinner, cnibMoisSpinner, cnibYearSpinner, cnibDateInfo);
                    break;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Drives the nested maiden-name controls. Ticking "mariée" shows the "porte nom du mari" box,
     * and ticking that box shows the maiden-name field.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.id_mariee :
                    if (buttonView.isChecked()) porteNomMariBox.setVisibility(View.VISIBLE);
                    else porteNomMariBox.setVisibility(View.GONE);
                    break;
                case R.id.id_porte_nom_mari :
                    if (buttonView.isChecked()) champJfLayout.setVisibility(View.VISIBLE);
                    else champJfLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Listens on the maiden-name field and previews the combined surname in nomPrenomComplet.
     */
    TextWatcher nomPrenomWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: with nom "OUEDRAOGO" and maiden name "KABORE" the preview reads
            // "OUEDRAOGO/KABORE". A blank maiden name clears the preview.
            if (!FormUtils.isBlank(nomJeuneFilleField.getText().toString())) nomPrenomComplet.setText(nomField.getText().toString() + "/" + nomJeuneFilleField.getText().toString());
            else nomPrenomComplet.setText("");
        }
    };

    /**
     * Single click handler for every button on the screen, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_insc_btn_annuler :
                    InscriptionActivity.this.finish();
                    break;
                case R.id.id_insc_btn_valider :
                // The dates are built only after validateForm succeeds. Otherwise parseInt on the
                // year spinner's selected item would run on an unchecked selection.
                if(validateForm()){
                    // Spinner positions are used directly as day and month numbers. The month is
                    // reduced by one before makeDate, so month position 3 is passed as 2, and the
                    // order of the spinner items matters.
                    int jour1 = jourSpinner.getSelectedItemPosition();
                    int mois1 = moisSpinner.getSelectedItemPosition();
                    int annee1 = Integer.parseInt(anneeSpinner.getSelectedItem().toString());

                    int jour2 = cnibJourSpinner.getSelectedItemPosition();
                    int mois2 = cnibMoisSpinner.getSelectedItemPosition();
                    int annee2 = Integer.parseInt(cnibYearSpinner.getSelectedItem().toString());
                    birthDate = DateUtils.makeDate(jour1,mois1-1,annee1);
                    cnibDate = DateUtils.makeDate(jour2,mois2-1,annee2);
                    // Starts the flow with the device check. Registration or the SMS step follows
                    // only from CheckDeviceTask.onPostExecute.
                    new CheckDeviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/demandeAccess");
                }else Toast.makeText(getApplicationContext(),"Des erreurs existent sur les données saisies",Toast.LENGTH_LONG).show();

                    break;
                case R.id.id_obtenir_code :
                    // Offers a new code request only when no 4-character code has come back by
                    // SMS. Once one has, the user is told to validate instead.
                    if (verifiedCode.length() < 4){
                        // When the typed phone number equals AppHelper.getPhoneNumberSuffix for
                        // this activity, the SMS step is skipped and the account is submitted at
                        // once.
                        if (AppHelper.getPhoneNumberSuffix(InscriptionActivity.this).equals(telephoneField.getText().toString())){
                            new SubmitRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppHelper.serverUrlAlt+ "econcourswebservice/webresources/inscriptionService/compte");
                        }else {
                            new SendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/confirmeMessage");
                        }
                    }else Toast.makeText(getApplicationContext(),"Vous avez déjà un code de vérification, veuillez valider votre inscription",Toast.LENGTH_LONG).show();

                    break;
                case R.id.id_insc_btn_valider_code :
                    // Ignores the tap until the device check has succeeded.
                    if (codeValidated){
                        scrollView.setVisibility(View.GONE);
                        suiteBox.setVisibility(View.GONE);
                        infoInscriptionLayout.setVisibility(View.VISIBLE);
                        // Either the SMS-extracted code or the locally generated one is accepted.
                        // Each must be exactly 4 characters and equal the code field. Example: if
                        // generatedCode is "4821" and the field reads "4821", the account is
                        // submitted.
                        if ((verifiedCode.length() == 4 && verifiedCode.equals(codeSmsField.getText().toString())) || (generatedCode.length() == 4 && generatedCode.equals(codeSmsField.getText().toString()))){
                            new SubmitRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppHelper.serverUrlAlt+ "econcourswebservice/webresources/inscriptionService/compte");
                        }else {
                            // On a mismatch the code box is shown again and the form stays hidden,
                            // so the user can retype the code without refilling the form.
                            scrollView.setVisibility(View.GONE);
                            showView(suiteBox);
                            infoInscriptionLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"code non valide veuillez saisir un autre code",Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Moves to login, passing the typed phone and password as the "login" and
                // "password" extras.
                case R.id.id_insc_btn_suite :
                    InscriptionActivity.this.finish();
                    Intent signIntent = new Intent(getApplicationContext(),LoginActivity.class);
                    signIntent.putExtra("login",telephoneField.getText().toString());
                    signIntent.putExtra("password",motDePasse1Field.getText().toString());
                    InscriptionActivity.this.startActivity(signIntent);
                    break;
                // Returns from the code step to the filled form. All field contents are kept.
                case R.id.id_insc_btn_prec_code :
                    scrollView.setVisibility(View.VISIBLE);
                    suiteBox.setVisibility(View.GONE);
                    infoInscriptionLayout.setVisibility(View.GONE);
                    break;
                case R.id.id_jour :
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.editInfoDateNaissance),Toast.LENGTH_LONG).show();

                    break;
            }
        }
    };

    /**
     * Fires on every focus change, gaining or losing, and puts the field's guidance text into its
     * error slot. A null icon shows the text without an error drawable.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            switch (id) {
                case R.id.id_insc_nom :
                    // The hint stays until the field's error is cleared elsewhere, because nothing
                    // here removes it when focus leaves.
                    nomField.setError(getResources().getString(R.string.editInfoNom), null);
                    break;
                case R.id.id_insc_prenom :
                    prenomField.setError(getResources().getString(R.string.editInfoPrenom), null);
                    break;
                case R.id.id_insc_tel :
                    telephoneField.setError(getResources().getString(R.string.editInfoTelephone), null);
                    break;
            }
        }
    };

    /**
     * Rewrites five fields in upper case whenever the text changes. setText is called from inside
     * onTextChanged.
     */
    final TextWatcher uppercaseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nomField.setText(nomField.getText().toString().toUpperCase());
            prenomField.setText(prenomField.getText().toString().toUpperCase());
            paysNaissanceField.setText(paysNaissanceField.getText().toString().toUpperCase());
            lieuNaissanceField.setText(lieuNaissanceField.getText().toString().toUpperCase());
            cnibField.setText(cnibField.getText().toString().toUpperCase());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Relies on AppSignatureHelper returning at least one signature. get(0) throws on an empty
        // list and would stop onCreate.
        clientId = new AppSignatureHelper(this).getAppSignatures().get(0);
        progressDialog = new ProgressDialog(this);
        deviceModel = Build.MODEL;
        deviceSerial = Build.SERIAL;

        sexeSpinner = (Spinner)findViewById(R.id.id_sexe);
        getIntent();

        AppHelper.fillSpinner(this,sexeSpinner, FormUtils.genderList());

        annulerButton = (TextView)findViewById(R.id.id_insc_btn_annuler);
        validerButton = (TextView)findViewById(R.id.id_insc_btn_valider);
        titleText = (TextView)findViewById(R.id.id_title_entete);
        titleText.setText("Création de compte");

        validerCodeButton = (TextView)findViewById(R.id.id_insc_btn_valider_code);
        precCodeButton = (TextView)findViewById(R.id.id_insc_btn_prec_code);
        obtainCodeButton = (Button) findViewById(R.id.id_obtenir_code);
        accueilButton = (TextView)findViewById(R.id.id_insc_btn_accueil);
        suiteButton = (TextView)findViewById(R.id.id_insc_btn_suite);
        nomJfEdit = (EditText) findViewById(R.id.nom_jf);
        infoValidationLayout = (LinearLayout) findViewById(R.id.id_insc_infoValidation);
        infoValidationText = (TextView) findViewById(R.id.id_infoValidationText);

        validerButton.setOnClickListener(clickListener);
        annulerButton.setOnClickListener(clickListener);
        obtainCodeButton.setOnClickListener(clickListener);
        validerCodeButton.setOnClickListener(clickListener);
        precCodeButton.setOnClickListener(clickListener);
        accueilButton.setOnClickListener(clickListener);
        suiteButton.setOnClickListener(clickListener);
        telephoneField = (EditText) findViewById(R.id.id_insc_tel);
        lieuNaissanceField = (EditText)findViewById(R.id.id_insc_lieu_naiss);
        paysNaissanceField = (EditText)findViewById(R.id.id_insc_pays_naiss);
        nomField = (EditText)findViewById(R.id.id_insc_nom);
        prenomField = (EditText)findViewById(R.id.id_insc_prenom);
        nomField.setOnFocusChangeListener(focusListener);
        prenomField.setOnFocusChangeListener(focusListener);
        telephoneField.setOnFocusChangeListener(focusListener);

        motDePasse1Field = (EditText)findViewById(R.id.id_motDepasse1);
        motDePasse2Field = (EditText)findViewById(R.id.id_motDepasse2);
        passwordInfo = (TextView)findViewById(R.id.id_info_password);
        cnibDateInfo = (TextView)findViewById(R.id.id_profil_info_date_cnib);
        cnibField = (EditText)findViewById(R.id.id_form_num_cnib);
        cnibJourSpinner = (Spinner) findViewById(R.id.id_profil_cnib_jour);
        // ID-card years span the last ten years including the current one. If the current year is
        // Y, the list runs from Y-10 to Y.
        yearList = FormUtils.yearRange(Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.getInstance().get(Calendar.YEAR) - 00);
        AppHelper.fillSpinner(this,cnibJourSpinner, FormUtils.dayList());
        cnibMoisSpinner = (Spinner) findViewById(R.id.id_profil_cnib_mois);
        AppHelper.fillSpinner(this,cnibMoisSpinner, FormUtils.monthList());
        cnibYearSpinner = (Spinner) findViewById(R.id.id_profil_cnib_annee);
        AppHelper.fillSpinner(this,cnibYearSpinner, yearList);
        codeSmsField = (EditText) findViewById(R.id.id_ins_code_sms);

        nomJfBox = (LinearLayout)findViewById(R.id.id_box_gestion_nom_jf);
        champJfLayout = (LinearLayout)findViewById(R.id.id_champ_jf);
        suiteBox=(LinearLayout)findViewById(R.id.id_box_insc_suite);
        infoInscriptionLayout=(LinearLayout)findViewById(R.id.id_info_inscription);
        scrollView = (ScrollView) findViewById(R.id.id_insc_scrollview);
        nomJeuneFilleField = (EditText)findViewById(R.id.nom_jf);
        nomPrenomComplet = (TextView)findViewById(R.id.id_nom_prenom_complet);
        // The watcher sits on the maiden-name field only, so changing nom alone does not refresh
        // the preview.
        nomJeuneFilleField.addTextChangedListener(nomPrenomWatcher);
        marieeBox = (CheckBox)findViewById(R.id.id_mariee);marieeBox.setOnCheckedChangeListener(checkedListener);
        porteNomMariBox = (CheckBox) findViewById(R.id.id_porte_nom_mari);porteNomMariBox.setOnCheckedChangeListener(checkedListener);

        jourSpinner = (Spinner)findViewById(R.id.id_jour);
        AppHelper.fillSpinner(this,jourSpinner, FormUtils.dayList());
        moisSpinner = (Spinner)findViewById(R.id.id_mois);
        AppHelper.fillSpinner(this,moisSpinner, FormUtils.monthList());
        anneeSpinner = (Spinner) findViewById(R.id.id_anne);
        // Limits birth years so the applicant turns 18 to 50 during the current year.
        minYear = calendar.get(Calendar.YEAR) - 50;
        maxYear = calendar.get(Calendar.YEAR) - 18;
        AppHelper.fillSpinner(this,anneeSpinner, FormUtils.yearRange(minYear,maxYear));
        dateInfo = (TextView)findViewById(R.id.id_info_date);
        sexeSpinner.setOnItemSelectedListener(spinnerListener);
        jourSpinner.setOnItemSelectedListener(spinnerListener);
        moisSpinner.setOnItemSelectedListener(spinnerListener);
        anneeSpinner.setOnItemSelectedListener(spinnerListener);
        cnibJourSpinner.setOnItemSelectedListener(spinnerListener);
        cnibMoisSpinner.setOnItemSelectedListener(spinnerListener);
        cnibYearSpinner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * Called from SendCodeTask.onPreExecute before the code request goes out, so the listener is
     * ready before the SMS can arrive.
     */
    private void registerSmsReceiver(){
        // Registers the SMS receiver and starts the SMS retriever client.
        try {
            // Drops any receiver left by an earlier request first. Repeated code requests
            // therefore keep only one registration.
            if (smsReceiver != null) unregisterReceiver(smsReceiver);
            smsReceiver = new SMSReceiver();
            smsReceiver.setCallback(this);

            IntentFilter intentFilter = new IntentFilter();
            // The action string is the broadcast that the Play services SMS retriever sends when a
            // matching message arrives.
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter);
            // startSmsRetriever arms a one-shot listen window. Both listeners below are empty, so
            // success and failure leave the screen unchanged.
            com.google.android.gms.tasks.Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();

            task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs every check without stopping at the first failure, so each invalid field gets flagged
     * in one pass. It also rewrites valid fields into normalized form: nom in upper case, and
     * prenom, lieu and pays through FormUtils.capitalize.
     */
    private boolean validateForm(){
        boolean valid = AppHelper.validateSpinnerSelection(sexeSpinner, getResources());
        if(!AppHelper.validateSpinnerSelection(jourSpinner, getResources())) valid = false;
        if(!AppHelper.validateSpinnerSelection(moisSpinner, getResources())) valid = false;
        if(!AppHelper.validateSpinnerSelection(anneeSpinner, getResources())) valid = false;
        if(!AppHelper.validateSpinnerSelection(cnibJourSpinner, getResources())) valid = false;
        if(!AppHelper.validateSpinnerSelection(cnibMoisSpinner, getResources())) valid = false;
        if(!AppHelper.validateSpinnerSelection(cnibYearSpinner, getResources())) valid = false;
        // The normalization runs only for fields that passed, so the text of an invalid field is
        // left as typed.
        if (!AppHelper.validateRequiredText(nomField, getResources())) valid = false;
        else nomField.setText(nomField.getText().toString().toUpperCase());
        if (!AppHelper.validateRequiredText(prenomField, getResources())) valid = false;
        else prenomField.setText(FormUtils.capitalize(prenomField.getText().toString()));
        if (!AppHelper.validateRequiredText(motDePasse1Field, getResources())) valid = false;
        if (!AppHelper.validateRequiredText(motDePasse2Field, getResources())) valid = false;
        if (!AppHelper.validateRequiredText(lieuNaissanceField, getResources())) valid = false;
        else lieuNaissanceField.setText(FormUtils.capitalize(lieuNaissanceField.getText().toString()));
        if (!AppHelper.validateRequiredText(paysNaissanceField, getResources())) valid = false;
        else paysNaissanceField.setText(FormUtils.capitalize(paysNaissanceField.getText().toString()));
        if(!AppHelper.validatePhoneField(telephoneField,getResources()))  valid = false;
        if (!AppHelper.validateMaidenName(sexeSpinner, marieeBox, porteNomMariBox, nomJeuneFilleField, getResources())) valid = false;
        // Picks a title. A checked "mariée" with a label starting "F" gives MADAME, any other "F"
        // gives MADEMOISELLE, and everything else gives MONSIEUR. Example: female and unmarried
        // gives MADEMOISELLE.
        gender = marieeBox.isChecked() && "F".equals(sexeSpinner.getSelectedItem().toString().substring(0,1).toUpperCase()) ? Constants.Titles.MADAME : "F".equals(sexeSpinner.getSelectedItem().toString().substring(0,1).toUpperCase()) ? Constants.Titles.MADEMOISELLE : Constants.Titles.MONSIEUR;
        if (!AppHelper.validatePasswords(motDePasse1Field,motDePasse2Field,passwordInfo, getResources())) valid = false;
        // A failed date marks only the day spinner with the error background, even when the month
        // or year is at fault.
        if(!AppHelper.validateDate(jourSpinner,moisSpinner,anneeSpinner,dateInfo)){
            jourSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            valid=false;
        }
        if(!AppHelper.validateDate(cnibJourSpinner,cnibMoisSpinner,cnibYearSpinner,cnibDateInfo)){
            cnibJourSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            valid=false;
        }
        // Returns true only when the ID number passes and every earlier check left valid true. An
        // invalid ID number also shows a toast.
        boolean cnib = AppHelper.validateIdentifier(cnibField, getResources());
                if(!cnib){ Toast.makeText(getApplicationContext(),"Cnib non valide!",Toast.LENGTH_LONG).show();
                }else {
            if (valid) return true;
            else return false;
        }
        return false;
    }

    /**
     * Blocking POST, so callers must run it off the main thread, as SubmitRegistrationTask does
     * from doInBackground. It returns the response body for any status.
     */
    public String postRequest(String url, RequestBody requestBody){
        final Charset utf8Charset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? java.nio.charset.StandardCharsets.UTF_8 : Charset.defaultCharset();
        String jsonMail;
        Request request = new Request.Builder()
                .header("Content-Type","application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();
        // try-with-resources closes the Response, which releases the connection after the body is
        // read.
        try(Response response = AppHelper.getHttpClient().newCall(request).execute()) {
            jsonMail = response.body().string();
            return jsonMail;
        }
        catch (IOException ex){
            // On a network failure it returns "0". That is not a JSON object, so
            // SubmitRegistrationTask falls into its error branch.
            ex.printStackTrace();
            return "0";
        }
    }

    /**
     * Like postRequest, but it returns a body only for HTTP 200 and "0" for any other status. It
     * also records in authFailed whether the status was 401.
     */
    public String postRequestWithStatus(String url, RequestBody requestBody){
        String jsonMail;
        Request request = new Request.Builder()
                .header("Content-Type","application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();
        try(Response response = AppHelper.getHttpClient().newCall(request).execute()){
            authFailed = response.code()==401;
            // Example: a 500 reply returns "0", so SendCodeTask shows its failure toast.
            jsonMail = response.code() == 200 ? response.body().string() : "0";
            return jsonMail;
        }
        catch (IOException ex){
            return "0";
        }
    }

    /**
     * Posts the full account form to the "compte" endpoint. The body is built on the main thread
     * in onPreExecute because it reads views, and doInBackground only sends it.
     */
    class SubmitRegistrationTask extends AsyncTask<String,String,String> {
        RequestBody requestBody;
        TextView infoText;
        @Override
        protected String doInBackground(String... params) {
            // requestBody is set in onPreExecute, which AsyncTask runs before doInBackground on
            // the same task.
            return postRequest(params[0],requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            try{
                // Expects a JSON object with "succes" and "libelleMessage". A missing key or a
                // non-JSON reply such as "0" throws and lands in the catch block.
                JSONObject jsonObject = new JSONObject(s);
                // Compares the string form of "succes", so both the boolean true and the text
                // "true" count as success.
                if ("true".equals(jsonObject.get("succes").toString())){
                    InscriptionActivity.this.finish();
                    showCustomToast(jsonObject.get("libelleMessage").toString(),true);
                    Intent signIntent = new Intent(getApplicationContext(),LoginActivity.class);
                    signIntent.putExtra("login",telephoneField.getText().toString());
                    signIntent.putExtra("password",motDePasse1Field.getText().toString());
                    InscriptionActivity.this.startActivity(signIntent);
                }else {
                    // On refusal, the server's message is shown in the code box and the form stays
                    // hidden.
                    scrollView.setVisibility(View.GONE);
                    showView(suiteBox);
                    infoInscriptionLayout.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(jsonObject.get("libelleMessage").toString());
                    Toast.makeText(getApplicationContext(),jsonObject.get("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                // On a parse or network problem the form is shown again so the user can retry
                // Valider.
                scrollView.setVisibility(View.VISIBLE);
                suiteBox.setVisibility(View.GONE);
                infoInscriptionLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Problème de connexion. Merci de recommencer!",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            Charset utf8Charset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8 :Charset.defaultCharset();
            // Text fields go through AppHelper.removeAccents or toUpperCase before sending. The
            // password is sent as AppHelper.md5 of the typed text. Both dates go as epoch
            // milliseconds from birthDate and cnibDate, so validation must have set them first.
            requestBody = new FormBody.Builder(utf8Charset)
                    .add("login",telephoneField.getText().toString().toUpperCase())
                    .add("password", AppHelper.md5(motDePasse1Field.getText().toString()))
                    .add("nom",AppHelper.removeAccents(nomField.getText().toString()))
                    .add("prenom",AppHelper.removeAccents(prenomField.getText().toString()))
                    .add("sexe",sexeSpinner.getSelectedItem().toString())
                    .add("dateNaissance",Long.toString(birthDate.getTime()))
                    .add("dateCnib",Long.toString(cnibDate.getTime()))
                    .add("lieuNaissance",AppHelper.removeAccents(lieuNaissanceField.getText().toString()))
                    .add("paysNaissance",AppHelper.removeAccents(paysNaissanceField.getText().toString()))
                    .add("cnib",cnibField.getText().toString().toUpperCase())
                    .add("nomJeuneFille",nomJeuneFilleField.getText().toString().toUpperCase())
                    .add("model",deviceModel.toString())
                    .add("serial",deviceSerial.toString())
                    .build();
            // Looked up here rather than in onCreate. onPostExecute writes the refusal message to
            // this view.
            infoText = (TextView) findViewById(R.id.id_insc_info_validation);
            super.onPreExecute();
        }
    }

    /**
     * Makes the verification code locally and asks the "confirmeMessage" endpoint to text it to
     * the typed phone number.
     */
    class SendCodeTask extends AsyncTask<String,String,String> {
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {
            return postRequestWithStatus(params[0],requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            // A body of "true" or "200" counts as sent. postRequestWithStatus already turns any
            // non-200 status into "0".
            if("true".equals(s.toString()) || "200".equals(s)){
                progressDialog.dismiss();
                infoValidationLayout.setVisibility(View.VISIBLE);
                infoValidationText.setText("Veuillez patienter un instant... \n  un code est envoyé sur votre numéro de téléphone");
            }else{
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Echec Veuillez réessayer",Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Hides any earlier "code sent" notice so that a failed retry does not leave it
            // showing.
            infoValidationLayout.setVisibility(View.GONE);
            Random rand = new SecureRandom();
            int n = rand.nextInt(8999) + 1000; // 1000 <= n <= 9998
            // Overwrites the previous code, so only the latest generated code is accepted at the
            // validation step.
            generatedCode = n+"";
            // The message starts with "<#>" and ends with clientId. The SMS retriever uses that
            // hash to deliver the SMS to this app.
            requestBody = new FormBody.Builder()
                    .add("message","<#> "+getResources().getString(R.string.codeActivationMessage)+" "+generatedCode+" "+ clientId)
                    .add("telephone", telephoneField.getText().toString())
                    .build();
            progressDialog.setMessage(getResources().getString(R.string.progressMessage)+"\n Un code d'activation vous sera envoyé sur votre numéro :\n"+telephoneField.getText());
            progressDialog.show();
            // Made non-cancelable so the user cannot act until onPostExecute or onReceived
            // dismisses the dialog.
            progressDialog.setCancelable(false);
            // Registered before the request leaves, so an SMS that arrives quickly is not missed.
            registerSmsReceiver();
            super.onPreExecute();
        }
    }

    /**
     * Sends the device model and serial to "demandeAccess". Only a reply that parses to 200
     * unlocks the later steps.
     */
    class CheckDeviceTask extends AsyncTask<String,String,String> {
        RequestBody requestBody;
        @Override
        protected String doInBackground(String... params) {

            // AppHelper.postForm must return a string that parses as an integer. onPostExecute
            // treats any other text as failure.
            return AppHelper.postForm(params[0],requestBody);
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // Example: a reply of "200" sets codeValidated and moves to the code box. "403"
                // shows the form again. Non-numeric text throws NumberFormatException and only
                // clears codeValidated, with no toast.
                if (200 == Integer.parseInt(s)) {
                    codeValidated = true;
                    scrollView.setVisibility(View.GONE);
                    showView(suiteBox);
                    // This is the same phone-suffix shortcut as the obtain-code button: a matching
                    // number is registered without an SMS.
                    if (AppHelper.getPhoneNumberSuffix(InscriptionActivity.this).equals(telephoneField.getText().toString())){
                        new SubmitRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppHelper.serverUrlAlt+ "econcourswebservice/webresources/inscriptionService/compte");
                    }else if(codeSmsField.getText().length() != 4){
                        // A code is requested only if the code field does not already hold 4
                        // characters. A second Valider after a received code therefore does not
                        // send another SMS.
                        new SendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt+"econcourswebservice/webresources/inscriptionService/confirmeMessage");
                    }
                }
                else {
                    // A non-200 reply returns the user to the form and locks the code-validation
                    // button.
                    codeValidated = false;
                    scrollView.setVisibility(View.VISIBLE);
                    suiteBox.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"Problème de  connexion, merci de recommencer!",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                codeValidated = false;
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Uses AppHelper.deviceModel and AppHelper.deviceSerial, not the activity's own
            // deviceModel and deviceSerial fields.
            requestBody = new FormBody.Builder()
                    .add("model",AppHelper.deviceModel)
                    .add("serial",AppHelper.deviceSerial)

                    .build();
            super.onPreExecute();
        }
    }

    /**
     * Builds a toast from the toast layout: green background with the success icon when good is
     * true, red with the danger icon otherwise. It is centered vertically.
     */
    public void showCustomToast(CharSequence text, Boolean good){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        int color = good ? Color.parseColor("#3c763d") : Color.parseColor("#FF0000");
        image.setImageResource(good ? R.mipmap.success : R.mipmap.danger);
        layout.setBackgroundColor(color);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();toast.show();toast.show();toast.show();toast.show();toast.show();toast.show();toast.show();toast.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Falls through to the superclass after handling so the default menu behavior still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens Home and closes this screen.
            case R.id.id_menu:
                Intent accueil = new Intent(getApplicationContext(), Home.class);
                startActivity(accueil);
                finish();
                onBackPressed();
                break;
            // The action bar's up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unregisters a receiver that is still waiting. onReceived nulls the field after its own
     * unregister, so this branch never unregisters the same receiver twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called through SMSReceiver when the code SMS arrives. It stores the code for the validation
     * step and fills the field.
     */
    @Override
    public void onReceived(String otp) {
        // The raw SMS text goes through AppHelper.extractCode. The result must be 4 characters to
        // pass the checks in the click handler.
        String verificationCode = AppHelper.extractCode(otp);
        verifiedCode = verificationCode;
        codeSmsField.setText(verificationCode);
        // Closes the non-cancelable dialog opened by SendCodeTask, in case it is still showing.
        progressDialog.dismiss();
        infoValidationLayout.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(),"numéro vérifié ", Toast.LENGTH_LONG).show();
        // The retriever is one-shot. Unregistering and nulling here lets a later code request
        // register a fresh receiver and keeps onDestroy from unregistering again.
        if (smsReceiver!=null) {
            unregisterReceiver(smsReceiver);
            smsReceiver=null;
        }
    }

    /**
     * Receiver errors change nothing on screen. The user can request another code while
     * verifiedCode is still short.
     */
    @Override
    public void onError(String errorMessage) {
    }

    /**
     * A retriever timeout is ignored. The receiver stays registered until onReceived, a new code
     * request or onDestroy removes it.
     */
    @Override
    public void onTimeout() {

    }

}
