/*
 * Lets a candidate pick a payment mode and finish a competition registration by SMS code, USSD
 * operator payment or an online payment page. Choosing a spinner entry shows the matching input
 * zone. A single click listener then starts one of several AsyncTasks. Each task builds its
 * request in onPreExecute on the UI thread from the stored "info_form" preference and the input
 * fields, posts it on a worker thread through postFormRequest, postJsonRequest or getRequest, and
 * reads the JSON reply in onPostExecute. Success opens ListeInscriptionActivity and finishes this
 * screen. The ARZEKA path may reply with a URL that is shown in the WebView, and the redirect it
 * produces feeds ArzekaBackOrderTask through backOrderUrl.
 */
package bf.synetor.www.payement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.synetor.www.synetor.Home;
import bf.synetor.www.synetor.ListeInscriptionActivity;
import bf.synetor.www.synetor.ListePaiementSmsActivity;
import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.synetor.AppHelper;
import app.synetor.Constants;
import app.synetor.FormUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payement extends android.support.v7.app.AppCompatActivity {

    /**
     * Backing list of the mode spinner. Its labels are the strings that modeSelectedListener, the
     * validate button and toNetworkName compare against, so a renamed label must be changed in all
     * of them.
     */
    private List<String> modeList;
    private ArrayAdapter<String> modeAdapter;
    Button validateButton, orangeCodeRequestButton;
    private Button validerCodeButton, orangeCodeButton, suivantTelmobButton, suivantArzekaButton;
    EditText codeInscriptionInput, otpCodeInput, telTelmobInput, telOtpInput;
    LinearLayout zoneCode, homeNoConnexion;
    WebView webView;
    Spinner modeSpinner;
    String selectedMode;
    ImageView imgPatienter;
    TextView labelPatienter,texteNoConnexion, obtenirListeSmsButton;
    /**
     * orangeRequested is set when the orange code button is tapped and is cleared once
     * onRequestPermissionsResult has dialled. isUnauthorized is written on the worker thread by
     * postFormRequest and is true only when the last form post got HTTP 401.
     */
    boolean orangeRequested = false, isUnauthorized, pendingFlag = false;
    /**
     * Written by the 12-second timer thread in showSmsDialog and polled by the waiting thread
     * there.
     */
    private boolean delayElapsed;

    private Payement payementInstance;
    FloatingActionButton reloadFab;
    /**
     * payPhone and payCode are filled by the validate button before a task reads them in
     * onPreExecute, so they keep "" or older values when the ARZEKA button posts directly.
     * backOrderUrl holds the redirect URL that ArzekaBackOrderTask splits into its JSON body.
     */
    String payPhone = "", payCode = "", paymentLabel = "", backOrderUrl = null;


    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }







    /**
     * Appends a label and notifies the adapter so the spinner redraws. New labels always land
     * after the placeholder and any earlier entries.
     */
    private void addMode(String modeName) {
        modeList.add(modeName);
        modeAdapter.notifyDataSetChanged();
    }



    /**
     * Runs on every spinner change, including the first selection of the placeholder. It first
     * hides every zone and the shared buttons, then re-shows only those of the chosen label. A
     * label that matches no branch, such as the placeholder, leaves everything hidden. Views are
     * looked up again each time, and the button fields are reassigned here as well as in onCreate.
     */
    AdapterView.OnItemSelectedListener modeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final LinearLayout zoneSms = (LinearLayout) findViewById(R.id.id_zone_sms);
            final LinearLayout zoneOrange = (LinearLayout) findViewById(R.id.id_zone_orange);
            final LinearLayout zoneTelmob = (LinearLayout) findViewById(R.id.id_zone_telmob);
            final LinearLayout zoneArzeka = (LinearLayout) findViewById(R.id.id_zone_arzeka);

            zoneSms.setVisibility(View.GONE);
            zoneOrange.setVisibility(View.GONE);
            zoneTelmob.setVisibility(View.GONE);
            zoneArzeka.setVisibility(View.GONE);
            validerCodeButton = (Button) findViewById(R.id.id_btn_valider_inscrip_code);
            suivantTelmobButton = (Button) findViewById(R.id.id_btn_suivant_telmob);
            suivantArzekaButton = (Button) findViewById(R.id.id_btn_suivant_arzeka);
            orangeCodeButton = (Button) findViewById(R.id.id_obtenir_code_inscrip_orange);
            zoneCode = (LinearLayout) findViewById(R.id.id_zone_code);

            orangeCodeButton.setVisibility(View.GONE);
            validerCodeButton.setVisibility(View.GONE);
            zoneCode.setVisibility(View.GONE);


            // Branches compare exact, case-sensitive labels. A server label that addMode stored
            // unchanged (anything other than ONATEL or ORANGE) never shows a zone unless it equals
            // one of these strings.
            selectedMode = parent.getSelectedItem().toString();
            if ("SMS".equals(selectedMode)) {
                final LinearLayout zoneSMS = (LinearLayout) findViewById(R.id.id_zone_sms);
                zoneSMS.setVisibility(View.VISIBLE);

                validerCodeButton.setVisibility(View.VISIBLE);
                findViewById(R.id.id_zone_orange).setVisibility(View.GONE);
                zoneTelmob.setVisibility(View.GONE);
                zoneArzeka.setVisibility(View.GONE);

                suivantTelmobButton.setVisibility(View.GONE);
                suivantArzekaButton.setVisibility(View.GONE);

            } else if ("ORANGE MONEY".equals(selectedMode)) {
                final LinearLayout zoneOrangeMoney = (LinearLayout) findViewById(R.id.id_zone_orange);
                zoneOrangeMoney.setVisibility(View.VISIBLE);

                validerCodeButton.setVisibility(View.VISIBLE);
                zoneCode.setVisibility(View.VISIBLE);
                orangeCodeButton.setVisibility(View.VISIBLE);

                findViewById(R.id.id_zone_sms).setVisibility(View.GONE);
                zoneTelmob.setVisibility(View.GONE);
                zoneArzeka.setVisibility(View.GONE);

                suivantTelmobButton.setVisibility(View.GONE);
                suivantArzekaButton.setVisibility(View.GONE);

            } else if ("MOOV MONEY".equals(selectedMode)) {
                final LinearLayout zoneTelmobMoney = (LinearLayout) findViewById(R.id.id_zone_telmob);
                zoneTelmobMoney.setVisibility(View.VISIBLE);
                suivantTelmobButton.setVisibility(View.VISIBLE);

                findViewById(R.id.id_zone_sms).setVisibility(View.GONE);
                zoneOrange.setVisibility(View.GONE);
                zoneArzeka.setVisibility(View.GONE);
                suivantArzekaButton.setVisibility(View.GONE);


            } else if ("ARZEKA".equals(selectedMode)) {
                final LinearLayout zoneTelmobMoney = (LinearLayout) findViewById(R.id.id_zone_telmob);
                zoneTelmobMoney.setVisibility(View.GONE);
                suivantTelmobButton.setVisibility(View.GONE);

                findViewById(R.id.id_zone_sms).setVisibility(View.GONE);
                zoneOrange.setVisibility(View.GONE);
                zoneArzeka.setVisibility(View.VISIBLE);
                suivantArzekaButton.setVisibility(View.VISIBLE);

            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Wires the views and the single click listener. It fills the spinner with the placeholder and
     * ARZEKA only; server modes are fetched when the refresh link is tapped. It also asks for the
     * SMS permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payement);

        payementInstance = new Payement();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        orangeCodeRequestButton = (Button) findViewById(R.id.id_obtenir_code_inscrip_orange);
        modeSpinner = (Spinner) findViewById(R.id.id_mode_payement);
        // The listener is attached before any item exists. Its first call comes after the adapter
        // is filled and selects position 0, the placeholder.
        modeSpinner.setOnItemSelectedListener(modeSelectedListener);
        modeList = new ArrayList<String>();
        modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeList);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);

        // Kept at position 0 so the initial selection matches no mode branch and all zones start
        // hidden.
        addMode("--choisir mode de paiement--");

        validateButton = (Button) findViewById(R.id.id_btn_valider_inscrip_code);
        webView = (WebView) findViewById(R.id.id_webView);

        codeInscriptionInput = (EditText) findViewById(R.id.id_saisie_code_inscription);
        otpCodeInput = (EditText) findViewById(R.id.id_saisie_code_otp);
        telOtpInput = (EditText) findViewById(R.id.id_saisie_tel_otp);
        telTelmobInput = (EditText) findViewById(R.id.id_saisie_tel_telmob);

        suivantTelmobButton = (Button) findViewById(R.id.id_btn_suivant_telmob);
        suivantArzekaButton = (Button) findViewById(R.id.id_btn_suivant_arzeka);

        obtenirListeSmsButton = (Button) findViewById(R.id.id_obtenir_liste_sms);
        reloadFab = (FloatingActionButton) findViewById(R.id.fab_reload);




        suivantTelmobButton.setOnClickListener(actionClickListener);
        suivantArzekaButton.setOnClickListener(actionClickListener);
        validateButton.setOnClickListener(actionClickListener);
        obtenirListeSmsButton.setOnClickListener(actionClickListener);
        reloadFab.setOnClickListener(actionClickListener);
        Button smsButton = (Button) findViewById(R.id.id_obtenir_code_inscrip);
        smsButton.setOnClickListener(actionClickListener);
        // Same view id as orangeCodeRequestButton, so both references point at one button.
        Button orangeCodeButton = (Button) findViewById(R.id.id_obtenir_code_inscrip_orange);
        orangeCodeButton.setOnClickListener(actionClickListener);


        imgPatienter = (ImageView)findViewById(R.id.id_img_patienter);
        labelPatienter = (TextView)findViewById(R.id.id_label_patienter);

        homeNoConnexion = (LinearLayout)findViewById(R.id.id_home_noconnexion);
        texteNoConnexion= (TextView)findViewById(R.id.id_texte_no_connexion);
        TextView refresh = (TextView) findViewById(R.id.id_home_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeNoConnexion.setVisibility(View.GONE);
                // Hides the no-connection panel before retrying. LoadPaymentModesTask shows it
                // again if the reply is "0" or fails to parse.
                new LoadPaymentModesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/modesPaiements");

            }
        });
        // Uses request code 1, the same code as checkCallPermission. onRequestPermissionsResult
        // therefore cannot tell the two requests apart and looks only at the first result.
        ActivityCompat.requestPermissions(Payement.this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);
        // Added locally, so this entry is offered even when the server list never loads.
        addMode("ARZEKA");


    }


    /**
     * One listener dispatches on the clicked view id. Every network action goes through
     * executeOnExecutor with the thread pool, so several tasks can run at once.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_btn_suivant_telmob:
                    // Only the text length is checked here. For example "7012345" (7 characters)
                    // shows the toast, and "70123456" (8 characters) posts the number.
                    if (telTelmobInput.getText().length() >= 8){
                        new MobicashPaymentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/api_payement_mobicash");

                    }else {
                        Toast.makeText(Payement.this, "Veuillez renseignez le bon numéro de téléphone", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.id_btn_suivant_arzeka:
                    // With an "idInscription" extra the existing registration is sent to
                    // checkValidateOrReset as JSON. Without one, the full form goes to
                    // validerInscription. SubmitInscriptionTask makes the same test again when
                    // building its body.
                    if (getIntent().getStringExtra("idInscription") != null){
                        new SubmitInscriptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/checkValidateOrReset");
                    }else {
                        new SubmitInscriptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/validerInscription");
                    }


                    break;


                case R.id.fab_reload:
                    webView.reload();

                    break;

                case R.id.id_btn_valider_inscrip_code:
                    boolean canSubmit = false;

                    // Each branch fills payPhone and payCode before validating, because
                    // ValidateInscriptionTask reads those fields in its onPreExecute.
                    if(modeSpinner.getSelectedItem().toString().equals("SMS")){ // begin if mode sms
                        payCode= codeInscriptionInput.getText().toString();
                        canSubmit = isValidCode(payCode);

                    }// end if mode sms
                    else if(modeSpinner.getSelectedItem().toString().equals("ORANGE MONEY")){// begin if mode orange
                        payPhone  =telOtpInput.getText().toString();
                        payCode = otpCodeInput.getText().toString();

                        // The code is checked before the phone, so at most one error toast
                        // appears.
                        canSubmit = isValidCode(payCode);
                        if(canSubmit){
                            canSubmit = isValidPhone(telOtpInput);
                        }

                    }// end if mode orange
                    else if(modeSpinner.getSelectedItem().toString().equals("MOOV MONEY")){ // begin if mode moov
                        payPhone = telTelmobInput.getText().toString();
                        payCode = "";
                        canSubmit = isValidPhone(telTelmobInput);
                    }// end if mode moov
                    // For ARZEKA or the placeholder no branch sets canSubmit, so nothing is sent.
                    if(canSubmit){
                        new ValidateInscriptionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/validerInscription");

                    }

                    break;
                case R.id.id_obtenir_code_inscrip:
                    showSmsDialog();


                    break;
                case R.id.id_obtenir_liste_sms:
                    Intent listePaiemntSms = new Intent(Payement.this, ListePaiementSmsActivity.class);
                    startActivity(listePaiemntSms);
                    break;
                case R.id.id_obtenir_code_inscrip_orange:
                    // Must be set before showOrangeDialog. If the call permission is still
                    // missing, the dial is retried from onRequestPermissionsResult only while this
                    // flag is true.
                    orangeRequested = true;
                    showOrangeDialog();

                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Maps a spinner label back to the network name the server uses, ignoring case. This is the
     * reverse of the mapping in LoadPaymentModesTask. For example "moov money" gives "ONATEL",
     * "ORANGE MONEY" gives "ORANGE", and "ARZEKA" is returned unchanged.
     */
    String toNetworkName(String modeName){
        String typeReseau = modeName;
        if(modeName.equalsIgnoreCase("MOOV MONEY")){
            typeReseau = "ONATEL";
        }
        else  if(modeName.equalsIgnoreCase("ORANGE MONEY")){
            typeReseau = "ORANGE";
        }
        return typeReseau;

    }


    /**
     * Shows the server-supplied payment page with JavaScript enabled. The progress dialog closes
     * as soon as a page starts or finishes loading. Only redirects whose URL contains
     * "paymentInfo" are intercepted.
     */
    public void loadPaymentPage(String paymentUrl) {
        Log.d("liennnn", paymentUrl);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progressMessage));
        progress.show();

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The payment result is read from the query parameters of the redirect URL
                if (url.contains("paymentInfo")) {
                    // Both query values are compared without case. A URL passes only when
                    // paymentInfo equals FormUtils.STATUS_COMPLETED and status equals
                    // FormUtils.STATUS_SUCCESS. Any other combination takes the dialog branch that
                    // sends the user to the registration list.
                    if ((FormUtils.getQueryParam(url,"paymentInfo").equalsIgnoreCase(FormUtils.STATUS_COMPLETED)) && (FormUtils.getQueryParam(url,"status").equalsIgnoreCase(FormUtils.STATUS_SUCCESS))){


                        webView.setVisibility(View.GONE);
                        // Must be assigned before execute, because executeOnExecutor runs
                        // ArzekaBackOrderTask.onPreExecute right away on this thread, and that
                        // method reads backOrderUrl.
                        backOrderUrl = url;
                        new  ArzekaBackOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/postArzekaBackOrderinfo");

                        progress.dismiss();

                    } else {
                        webView.setVisibility(View.GONE);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Payement.this);
                        builder.setTitle("Candidature enregistrée");
                        builder.setMessage("Veuillez maintenant procéder au paiement pour valider votre inscription.");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getApplicationContext(), ListeInscriptionActivity.class));
                                finish();
                                progress.dismiss();
                            }
                        });
                        builder.show();

                    }

                }
                // Returning the default lets the WebView go on loading the redirect, even after it
                // was handled above.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(paymentUrl);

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
     * Fetches the mode list with a GET. Each active entry whose "flagActif" is "true" (any case)
     * becomes a spinner label. For example {"flagActif":"true","networrk":"ONATEL"} adds "MOOV
     * MONEY". The key "networrk" must match the server spelling exactly.
     */
    class LoadPaymentModesTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog = new ProgressDialog(Payement.this);
        RequestBody body;

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            return getRequest(url, body);
        }

        @Override
        protected void onPostExecute(String json) {
            dialog.dismiss();
                // "0" is the sentinel getRequest returns on an IOException. Any other text must be
                // a JSON array, or the catch shows the no-connection panel.
                if (!"0".equals(json)) {
                    try {

                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                             JSONObject Obj = array.getJSONObject(i);

                                if (Obj.optString("flagActif").equalsIgnoreCase("true")) {
                                    if (Obj.optString("networrk").equalsIgnoreCase("ONATEL")) {
                                        addMode("MOOV MONEY");
                                    }else if (Obj.optString("networrk").equalsIgnoreCase("ORANGE")){
                                        addMode("ORANGE MONEY");
                                    }else {
                                        addMode(Obj.optString("networrk"));
                                    }

                                }

                        }



                    } catch (JSONException e) {
                      homeNoConnexion.setVisibility(View.VISIBLE);

                    }

                } else {
                    homeNoConnexion.setVisibility(View.VISIBLE);

                }


            super.onPostExecute(json);


        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.progressMessage));
            dialog.show();
            super.onPreExecute();

        }


    }

    /**
     * Posts the full registration form with the chosen payment data to validerInscription. The
     * reply is handled in this order: "0" means the connection failed, a "messageErreur" key is
     * shown as an error, an "idInscription" key means success, and anything else is a generic
     * failure.
     */
    class ValidateInscriptionTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog = new ProgressDialog(Payement.this);
        RequestBody body;

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            return postFormRequest(url, body);
        }

        @Override
        protected void onPostExecute(String json) {
            dialog.dismiss();
            if (json.equals("0")) {
                showStatusToast("Echec connexion veuillez réessayer", false);
            } else {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("messageErreur")) {
                        showStatusToast(obj.optString("messageErreur"), false);
                    } else if (obj.has("idInscription")) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                        startActivity(intent);
                        showStatusToast("Inscription effectuée avec succès", true);

                    } else {
                        showStatusToast("Echec veuillez réessayer", false);

                    }

                } catch (Exception e) {

                    showStatusToast("Echec veuillez réessayer", false);
                }

            }
            super.onPostExecute(json);


        }

        /**
         * The body is built here because it reads the spinner and the stored form, which are
         * accessed on the UI thread before doInBackground runs. A JSONException is swallowed and
         * leaves body unset.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.progressMessage));
            dialog.show();
            try {
                JSONObject jsonObject = new JSONObject(AppHelper.getPreference(getApplicationContext(), "info_form"));
                body = new FormBody.Builder()
                        .add("id_candidat", jsonObject.optString("id_candidat"))
                        .add("id_concours", jsonObject.optString("id_concours"))
                        .add("id_centre", jsonObject.optString("id_centre"))
                        .add("id_domaine", jsonObject.optString("id_domaine"))
                        .add("id_niveau", jsonObject.optString("id_niveau"))
                        .add("e_nom", jsonObject.optString("e_nom"))
                        .add("e_prenom", jsonObject.optString("e_prenom"))
                        .add("e_date_naissance", jsonObject.optString("e_date_naissance"))
                        .add("e_lieu_naissance", jsonObject.optString("e_lieu_naissance"))
                        .add("e_pays_naissance", jsonObject.optString("e_pays_naissance"))
                        .add("e_tel1", jsonObject.optString("e_tel1"))
                        .add("e_date_naissance", jsonObject.optString("e_date_naissance"))
                        .add("e_sexe", jsonObject.optString("e_sexe").substring(0, 1))
                        .add("e_e_mail", jsonObject.optString("e_e_mail"))
                        .add("e_cnib1", jsonObject.optString("e_cnib1"))
                        .add("e_date_cnib", jsonObject.optString("e_date_cnib"))
                        .add("e_etablissement", AppHelper.removeAccents(jsonObject.optString("e_etablissement")))
                        .add("e_ref_diplome", AppHelper.removeAccents(jsonObject.optString("e_ref_diplome")))
                        .add("e_date_diplome", AppHelper.removeAccents(jsonObject.optString("e_date_diplome")))
                        .add("e_intitule_diplome", AppHelper.removeAccents(jsonObject.optString("e_intitule_diplome")))
                        .add("e_pay_choix", toNetworkName(modeSpinner.getSelectedItem().toString()))
                        .add("e_pay_phone", payPhone)
                        .add("e_pay_code", payCode)

                        .build();
            }
            catch (JSONException e) {

            }
            super.onPreExecute();

        }


    }
    /**
     * Sends only the number typed in the telmob field. A reply with "codeErreur" "0" opens
     * showDialConfirm with the server's "messageErreur" as its text. Any other code shows that
     * message as a toast. A "0" reply is not a JSON object, so parsing fails and the
     * connection-failure toast appears.
     */
    class MobicashPaymentTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog = new ProgressDialog(Payement.this);
        RequestBody body;
        JSONArray array = null;

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            return postFormRequest(url, body);
        }

        @Override
        protected void onPostExecute(String json) {
            dialog.dismiss();
            try {

                JSONObject obj = new JSONObject(json);
                if (obj.optString("codeErreur").equalsIgnoreCase("0")) {
                    showDialConfirm(obj.optString("messageErreur"));
                } else {

                    Toast.makeText(getApplicationContext(), obj.optString("messageErreur"), Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Echec: impossible d'etablir une connexion avec les serveurs de e-Concours", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(json);


        }

        @Override
        protected void onPreExecute() {
            body = new FormBody.Builder()
                    .add("telephone", telTelmobInput.getText().toString())
                    .build();
            dialog.setMessage(getResources().getString(R.string.progressMessage));
            dialog.show();
            super.onPreExecute();

        }


    }

    /**
     * From API 23 (M) the USSD string is opened as a tel: URI, but only when checkCallPermission
     * already holds. Otherwise the permission request is sent and the dial happens later in
     * onRequestPermissionsResult. Below M only a toast asks the user to dial
     * Constants.BALANCE_USSD_CODE by hand.
     */
    @SuppressLint("MissingPermission")
    public void dialNumber(String ussd) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCallPermission()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:" + ussd));
                startActivity(intent);
            }
        }else {
            Toast.makeText(getApplicationContext(), "Veuillez Composer la requete :" + Constants.BALANCE_USSD_CODE + " pour acquérir un code de paiement ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {

        // Code 1 is shared by the SMS and call permission requests. Only grantResults[0] is
        // tested, and dialling happens only while orangeRequested is true, so granting the SMS
        // permissions at start-up dials nothing.
        if (requestCode == 1) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (orangeRequested) {
                    dialNumber(Constants.BALANCE_USSD_CODE);
                    orangeRequested = false;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends a form-encoded POST synchronously and must run off the UI thread. It returns the
     * response body for every status code, or "0" when the call throws IOException, so callers
     * treat "0" as a connection failure and parse everything else.
     */
    public String postFormRequest(String url, RequestBody body) {

        String json = "0";

        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(body)
                .build();

        try {
            Response response = AppHelper.getHttpClient().newCall(postRequest).execute();
            try {
                isUnauthorized = response.code() == 401;
                // Both branches read the body, so a non-200 error body is passed on and handled by
                // the caller's JSON checks.
                if (response.code() == 200) {
                    json = response.body().string();
                } else {

                    json = response.body().string();
                }
            } finally {

                if (response != null) {
                    response.close();
                }
            }
        } catch (IOException e) {

            Log.e("IOExceptionARZEKA",e.getMessage());
        }

        return json;

    }
    /**
     * Posts a JSON object synchronously. Unlike postFormRequest it returns "0" for any non-2xx
     * status as well as for an IOException, so server errors here look like connection failures to
     * callers.
     */
    public String postJsonRequest (String url,JSONObject json){
        String result = "0";
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .post(body)
                .build();


        try {
            Response response = AppHelper.getHttpClient().newCall(request).execute();

            try {
                if (response.isSuccessful()) {
                    result = response.body().string();
                }
            } finally {

                if (response != null) {
                    response.close();
                }
            }
        } catch (IOException e) {
        }

        return result;
    }
    /**
     * Either posts the JSON {idInscription, app_url} when the activity was opened with an
     * "idInscription" extra, or posts the full form plus app_url and the saved password.
     * doInBackground picks the request type by whether json was set in onPreExecute.
     */
    class SubmitInscriptionTask extends AsyncTask<String, String, String> {
        ProgressDialog progress = new ProgressDialog(Payement.this);
        RequestBody body = null;
        JSONObject json = null;

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            if (json != null) {
                return postJsonRequest(url,json);
            } else {
                return postFormRequest(url, body);
            }

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("liennnnnnnnnnn",result);

            progress.dismiss();
            if (result.equals("0")) {
                showStatusToast("Echec connexion veuillez réessayer", false);
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString renders a JSON null as the text "null". So
                    // {"data":null,"codeErreur":"0"} means paid, while
                    // {"data":"<url>","codeErreur":"0"} opens that URL with loadPaymentPage. Any
                    // other codeErreur shows "messageErreur".
                    if (obj.has("data")) {
                        String data = obj.optString("data");
                        if (obj.optString("data").equalsIgnoreCase("null") && obj.optString("codeErreur").equalsIgnoreCase("0")) {
                            showStatusToast("paiement effectué avec succès", true);
                            Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (!obj.optString("data").equalsIgnoreCase("null") && obj.optString("codeErreur").equalsIgnoreCase("0")) {
                            loadPaymentPage(data);

                        } else {

                            showStatusToast(obj.optString("messageErreur"), false);

                        }

                    } else {
                        if(obj.has("idInscription")){
                            finish();
                            Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                            startActivity(intent);
                            showStatusToast("Inscription effectuée avec succès", true);
                        }else {
                            showStatusToast("Echec veuillez réessayer", false);
                        }


                    }

                } catch (Exception e) {

                    showStatusToast("Echec veuillez réessayer", false);
                }
            }

            super.onPostExecute(result);


        }

        @Override
        protected void onPreExecute() {
            progress.setMessage(getResources().getString(R.string.progressMessage));
            progress.show();
            try {
                // Read on both paths, but only the form path uses it, for the "password" field
                // taken from "motDePasse".
                JSONObject jsonObject = new JSONObject(AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER"));
                Intent intent = getIntent();
                if (intent.getStringExtra("idInscription") != null) {
                    json = new JSONObject();
                    json.put("idInscription",intent.getStringExtra("idInscription"));
                    json.put("app_url",intent.getStringExtra("app_url"));

                } else {
                    JSONObject formInfo = new JSONObject(AppHelper.getPreference(getApplicationContext(), "info_form"));
                    body = new FormBody.Builder()
                            .add("id_candidat", formInfo.optString("id_candidat"))
                            .add("id_concours", formInfo.optString("id_concours"))
                            .add("id_centre", formInfo.optString("id_centre"))
                            .add("id_domaine", formInfo.optString("id_domaine"))
                            .add("id_niveau", formInfo.optString("id_niveau"))
                            .add("e_nom", formInfo.optString("e_nom"))
                            .add("e_prenom", formInfo.optString("e_prenom"))
                            .add("e_date_naissance", formInfo.optString("e_date_naissance"))
                            .add("e_lieu_naissance", formInfo.optString("e_lieu_naissance"))
                            .add("e_pays_naissance", formInfo.optString("e_pays_naissance"))
                            .add("e_tel1", formInfo.optString("e_tel1"))
                            .add("e_date_naissance", formInfo.optString("e_date_naissance"))
                            .add("e_sexe", formInfo.optString("e_sexe").substring(0, 1))
                            .add("e_e_mail", formInfo.optString("e_e_mail"))
                            .add("e_cnib1", formInfo.optString("e_cnib1"))
                            .add("e_date_cnib", formInfo.optString("e_date_cnib"))
                            .add("e_etablissement", AppHelper.removeAccents(formInfo.optString("e_etablissement")))
                            .add("e_ref_diplome", AppHelper.removeAccents(formInfo.optString("e_ref_diplome")))
                            .add("e_date_diplome", AppHelper.removeAccents(formInfo.optString("e_date_diplome")))
                            .add("e_intitule_diplome", AppHelper.removeAccents(formInfo.optString("e_intitule_diplome")))
                            .add("e_pay_choix", toNetworkName(modeSpinner.getSelectedItem().toString()))
                            .add("e_pay_phone", payPhone)
                            .add("e_pay_code", payCode)
                            .add("app_url", AppHelper.serverUrlAlt)
                            .add("password",jsonObject.optString("motDePasse"))
                            .build();
                }


            } catch (JSONException e) {
            }

            super.onPreExecute();

        }


    }
    /**
     * Reports a completed online payment. The seven query parameters of the intercepted redirect
     * URL are posted as JSON, and the reply is read with the same rules as SubmitInscriptionTask,
     * so a reply carrying a URL in "data" opens another payment page.
     */
    class ArzekaBackOrderTask extends AsyncTask<String, String, String> {
        ProgressDialog progress = new ProgressDialog(Payement.this);
        RequestBody body = null;
        JSONObject json = null;

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];

                return postJsonRequest(url,json);
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (result.equals("0")) {
                showStatusToast("Echec connexion veuillez réessayer", false);
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("data")) {
                        String data = obj.optString("data");
                        if (obj.optString("data").equalsIgnoreCase("null") && obj.optString("codeErreur").equalsIgnoreCase("0")) {
                            showStatusToast("paiement effectué avec succès", true);
                            Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (!obj.optString("data").equalsIgnoreCase("null") && obj.optString("codeErreur").equalsIgnoreCase("0")) {
                            loadPaymentPage(data);

                        } else {

                            showStatusToast(obj.optString("messageErreur"), false);

                        }

                    } else {
                        if(obj.has("idInscription")){
                            finish();
                            Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                            startActivity(intent);
                            showStatusToast("Inscription effectuée avec succès", true);
                        }else {
                            showStatusToast("Echec veuillez réessayer", false);
                        }


                    }

                } catch (Exception e) {

                    showStatusToast("Echec veuillez réessayer", false);
                }
            }

            super.onPostExecute(result);


        }

        @Override
        protected void onPreExecute() {
            progress.setMessage(getResources().getString(R.string.progressMessage));
            progress.show();
              // Built on the UI thread from backOrderUrl, which loadPaymentPage set just before
              // calling execute.
              json = new JSONObject();
            try {
                json.put("status", FormUtils.getQueryParam(backOrderUrl,"status"));
                json.put("transId", FormUtils.getQueryParam(backOrderUrl,"transId"));
                json.put("transTimeStamp", FormUtils.getQueryParam(backOrderUrl,"transTimeStamp"));
                json.put("paymentInfo", FormUtils.getQueryParam(backOrderUrl,"paymentInfo"));
                json.put("paymentMethod", FormUtils.getQueryParam(backOrderUrl,"paymentMethod"));
                json.put("accountInfo", FormUtils.getQueryParam(backOrderUrl,"accountInfo"));
                json.put("paymentRequestID", FormUtils.getQueryParam(backOrderUrl,"paymentRequestID"));
            }catch (JSONException e){ }
            super.onPreExecute();

        }


    }



    /**
     * After confirmation it opens the SMS composer addressed to 3388 with the body "code" and
     * shows the waiting zone. It then starts two threads that share delayElapsed and the Constants
     * flags.
     */
    void showSmsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Payement.this);
        builder.setMessage("Un SMS sera envoyé au numéro  3388. En retour vous recevrez le code d'inscription qui terminera votre inscription.\nCoût du SMS: 800 F CFA. Continuez ?")
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:3388"));
                        send.putExtra("sms_body", "code");

                        startActivity(send);
                        LinearLayout zonePatienter = (LinearLayout) findViewById(R.id.id_zone_patienter);
                        zonePatienter.setVisibility(View.VISIBLE);
                        // isDemoMode stays true until the waiting thread ends. isOfflineMode is
                        // reset to false, so the wait can only end early if something sets it true
                        // before the 12 seconds pass.
                        Constants.isDemoMode = true;
                        Constants.isOfflineMode = false;
                        delayElapsed = false;
                        // Ends the wait of the second thread after 12 seconds
                        new Thread(new Runnable() {
                            public void run() {
                                System.out.println("Thread1::::::::Debut");
                                try {
                                    Thread.sleep(12000);
                                    delayElapsed = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                System.out.println("Thread1::::::::Fin");
                            }
                        }).start();


                        new Thread(new Runnable() {
                            public void run() {
                                System.out.println("Thread2::::::::Debut");
                                // Busy-waits until the offline flag is set or the delay has elapsed
                                while (!Constants.isOfflineMode && !delayElapsed) {

                                }
                                boolean test = Constants.isOfflineMode;
                                Constants.isDemoMode = false;
                                System.out.println("Thread2::::::::Fin");
                            }
                        }).start();
                    }
                });
        builder.show();
    }

    /**
     * "Oui" dials Constants.BALANCE_USSD_CODE through dialNumber, which may first ask for the call
     * permission.
     */
    void showOrangeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Payement.this);
        builder.setMessage("Une requête sera envoyé au *144*4*6*800# \n En retour vous recevrez un code d'inscription qui terminera votre inscription.\n Coût de la transaction  Orange Money: 800 F CFA.\n Continuez ?\"")
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialNumber(Constants.BALANCE_USSD_CODE);

                    }
                });
        builder.show();

    }
    /**
     * Both choices make the validate button visible again. "Confirmer" also opens the dialer
     * pre-filled with Constants.TOPUP_USSD_CODE, and it never places the call by itself.
     */
    void showDialConfirm(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Payement.this);
        builder.setMessage(message)
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        validerCodeButton.setVisibility(View.VISIBLE);
                    }
                })
                .setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        validerCodeButton.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + Constants.TOPUP_USSD_CODE));
                        startActivity(intent);
                    }
                });
        builder.show();

    }
    /**
     * Inflates the custom toast layout and colours it green ("#3c763d") with the success icon, or
     * red ("#FF0000") with the danger icon. It is shown centred vertically for the long duration.
     */
    public void showStatusToast(CharSequence text, Boolean success) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        String mColor = "#3c763d";

        if (success) {
            image.setImageResource(R.mipmap.success);
            mColor = "#3c763d";

        } else {
            image.setImageResource(R.mipmap.danger);
            mColor = "#FF0000";
        }
        layout.setBackgroundColor(Color.parseColor(mColor));
        TextView toastText = (TextView) layout.findViewById(R.id.text);

        toastText.setText(text);

        Toast t = new Toast(getApplicationContext());
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(layout);
        t.show();
        t.show();
        t.show();
        t.show();
        t.show();
        t.show();
        t.show();
        t.show();
        t.show();

    }

    /**
     * Grants implicitly below API 23. From 23 on, a missing CALL_PHONE permission triggers a
     * request with code 1 and returns false at once, so the caller must not dial in the same call.
     */
    public boolean checkCallPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * A code must be non-blank and at least 6 characters. For example "12345" shows "Code non
     * valide!" and returns false, and "123456" passes. The toast is shown here, so callers only
     * branch on the result.
     */
    boolean isValidCode(String code) {
        boolean valid = true;
        if (FormUtils.isBlank(code) || (code.length() < 6)) {
            Toast.makeText(getApplicationContext(), "Code non valide!", Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;

    }

    /**
     * The phone rule itself lives in AppHelper.validatePhoneField. This method only adds the error
     * toast on failure.
     */
    boolean isValidPhone(EditText phoneEdit) {
        boolean valid = true;
        if (!AppHelper.validatePhoneField(phoneEdit, getResources())) {
            Toast.makeText(getApplicationContext(), "Teléphone  non valide!", Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Sends a GET synchronously and returns the body for any status, or "0" on an IOException.
     * Only LoadPaymentModesTask uses it.
     */
    public String getRequest(String url, RequestBody body) {

        Request postRequest = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .build();
        String json = "0";

        try {
            Response response = AppHelper.getHttpClient().newCall(postRequest).execute();
            try {
                json = response.body().string();
            } finally {

                if (response != null) {
                    response.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

        return json;

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up navigation behaves like Back. The menu entry opens Home, then finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }





}
