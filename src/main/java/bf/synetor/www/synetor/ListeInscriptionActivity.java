/*
 * An Android screen that fetches the signed-in candidate's registrations from a web service, lists
 * them, and shows the details of the one tapped in a dialog. Tapping the refresh button starts
 * InscriptionFetchTask. Its onPreExecute builds a form body from the stored "KEY_INFO_USER"
 * profile JSON, doInBackground posts it through postRequest, and onPostExecute turns the JSON
 * array reply into an InscriptionAdapter. Tapping a row calls showInscriptionDetails, which copies
 * the row's ids into the static fields and builds the dialog. For state "4" it also writes a
 * landscape A4 receipt PDF through createRecepissePdf; for state "0" it offers a payment screen.
 */
package bf.synetor.www.synetor;

import com.lowagie.text.pdf.BarcodeQRCode;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import app.adapter.InscriptionAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bf.synetor.www.payement.Payement;
import bf.mfptps.econcoursbf.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;

import app.synetor.AppHelper;
import app.synetor.Constants;
import app.synetor.FormUtils;
import app.synetor.FrenchNumberWords;
import app.synetor.PdfUtils;

import filechooser.ChooserResult;

public class ListeInscriptionActivity extends AppCompatActivity {
    ListView inscriptionList;
    LinearLayout noConnexionLayout;
    TextView noConnexionText;
    /**
     * Filled in InscriptionFetchTask.onPreExecute from the stored profile and sent as the "cnib"
     * form field.
     */
    String cnib = null;
    String selectedText = null;
    /**
     * Null until a fetch returns a non-empty array; the list has no rows before that, so the item
     * click listener only runs once this is set.
     */
    InscriptionAdapter adapter;

    /**
     * Static, so these belong to the class rather than to one screen instance and outlive it;
     * showInscriptionDetails overwrites all of them from the last registration tapped.
     */
    static String concoursId;
    static String concoursLabel;
    static String sessionId;
    static String centreId;
    static String candidateId;
    static String diplomaRef;
    static  String diplomaDate;
    static String school;
    static String diplomaTitle;

    /**
     * Both storage permissions are requested together with request code 1 by
     * requestStoragePermission.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_inscription);
        inscriptionList = (ListView) findViewById(R.id.id_listeinscriptions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Asks for storage access up front because createRecepissePdf writes into
        // Constants.DOWNLOAD_DIR; the request is asynchronous and onCreate continues without
        // waiting for the answer.
        requestStoragePermission(this);

        noConnexionLayout = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);
        final TextView refresh = (TextView)findViewById(R.id.id_home_refresh);
        // An AsyncTask instance can execute only once, so each click creates a new
        // InscriptionFetchTask; the panel is hidden first and shown again by onPostExecute if
        // nothing is found.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnexionLayout.setVisibility(View.GONE);
                refresh.setText("Actualisez la liste des inscriptions");
                new InscriptionFetchTask().execute();
            }
        });

        // On start the "no connection" panel is reused as a start panel: the message is blanked
        // and the refresh text is styled as a large button, so nothing is fetched until the user
        // taps it.
        noConnexionLayout.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        refresh.setText("Afficher Liste inscriptions");
        noConnexionText.setText("");
        refresh.setTextSize(20);
        refresh.setTextColor(ContextCompat.getColor(this, R.color.white));
        refresh.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        int paddingInDp = 20;
        // Converts 20 dp to pixels with the screen density, e.g. a density of 2.0 gives 40 px of
        // padding on each side.
        final float scale = getResources().getDisplayMetrics().density;
        int paddingInPx = (int) (scale * paddingInDp);
        refresh.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        refresh.setTypeface(null, Typeface.BOLD);


        inscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View v, final int position, long arg3) {
                // The adapter's rows are the JSONObjects of the fetched array, so the position
                // maps straight to one registration object.
                JSONObject json = adapter.getItem(position);
                showInscriptionDetails(json);
                TextView concoursId = (TextView) v.findViewById(R.id.idConcours);



            }
        });

    }

    public static void requestStoragePermission(Activity activity) {

        // Only WRITE_EXTERNAL_STORAGE is checked, but both permissions in storagePermissions are
        // requested when it is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }


    /**
     * POST request
     */
    public String postRequest(String url, RequestBody formBody) {
        String response = "0";
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(formBody)
                .build();

        try {
            try (Response resp = AppHelper.getHttpClient().newCall(request).execute()) {
                response = (resp.code() == 200 ? resp.body()
                        : resp.body()).string();
            }

        } catch (IOException e) {
            // en cas d'échec réseau la réponse reste "0"
        }
        return response;
    }

    /**
     * Reads the registration fields, overrides the identity fields with the stored profile, fills
     * the detail_inscription layout and picks the dialog buttons from etatInscription. Everything
     * runs synchronously on the UI thread, including PDF creation for state "4".
     */
    public void showInscriptionDetails(final JSONObject json) {
        Log.e("jsonnnnnn", json.toString());

        final ProgressDialog progressDialog = new ProgressDialog(ListeInscriptionActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progressMessage));
        progressDialog.show();
        final ProgressDialog progressDialog_recepisse = new ProgressDialog(ListeInscriptionActivity.this);
        progressDialog_recepisse.setMessage(getResources().getString(R.string.progressMessage));
        progressDialog_recepisse.show();
        // optString returns "" for a missing key, so absent fields show as empty text rather than
        // failing.
        final String idInscription = json.optString("idInscription");
        final String idConcours = json.optString("idConcours");
        final String libelleConcours = json.optString("libelleConcours");
        String libelleCentre = json.optString("libelleCentre");
        final String recepisse = json.optString("recepisse");
        final String code_centre = json.optString("codeCentre");
        final String annee = json.optString("annee");
        final String code_sms = json.optString("codeSms");
        final String NumEnvoiSms = json.optString("NumEnvoiSms");

        String nom = json.optString("nom");
        String prenom = json.optString("prenom");
        String dateNaissance = json.optString("dateNaissance");
        String paysNaissance = json.optString("paysNaissance");
        String lieuNaissance = json.optString("lieuNaissance");
        String sexe = json.optString("sexe");
        final String conditionCentre = json.optString("conditionDepotCentre");
        final String conditionRegion = json.optString("conditionDepotRegion");
        String numeroCnib = json.optString("numeroCnib");
        String dateDelivreCnib = json.optString("dateDelivreCnib");
        String tel = json.optString("tel");
        String mail = json.optString("mail");
        String dateRecepisse = json.optString("dateRecepisse");
        final String etatInscription = json.optString("etatInscription");
        final String thirTparty = json.optString("thirdPartyTransId");
        // Shared static state: these copies of the selected registration's ids stay set after the
        // dialog closes, until another row is tapped.
        concoursId = idConcours;
        sessionId = json.optString("idSession");
        concoursLabel = libelleConcours;
        diplomaRef = json.optString("refDiplome");
        diplomaDate = json.optString("dateDiplome");
        school = json.optString("ecole");
        diplomaTitle = json.optString("libelleDiplome");
        centreId = json.optString("idCentre");
        candidateId = json.optString("idCanidat");

        // Reformats a yyyy-MM-dd receipt date into dd/MM/yyyy for display and for the PDF; if
        // parsing fails the server string is kept as is.
        if (!dateRecepisse.equalsIgnoreCase("")) {

            try {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                Date mondate = date.parse(dateRecepisse);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                dateRecepisse = formatter.format(mondate);
            } catch (ParseException e) {}

        } else {
            dateRecepisse = "";
        }

        final String region = json.optString("region");
        final String nbPoste = json.optString("nbPoste");
        final String lbPoste = json.optString("lbPoste");

        AlertDialog.Builder alert = new AlertDialog.Builder(ListeInscriptionActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.detail_inscription, null);

        alert.setView(alertLayout);


        alert.setTitle("informations concours");
        ProgressBar progressBar = (ProgressBar) alertLayout.findViewById(R.id.progressBar);


        TextView id_nom = (TextView) alertLayout.findViewById(R.id.id_nom);
        TextView id_prenom = (TextView) alertLayout.findViewById(R.id.id_prenom);

        TextView id_concours = (TextView) alertLayout.findViewById(R.id.id_concours);
        TextView id_centre = (TextView) alertLayout.findViewById(R.id.id_centre);

        TextView id_dateNaissance = (TextView) alertLayout.findViewById(R.id.id_dateNaissance);

        TextView id_paysNaissance = (TextView) alertLayout.findViewById(R.id.id_paysNaissance);
        TextView id_lieuNaissance = (TextView) alertLayout.findViewById(R.id.id_villeVillage);

        TextView id_numeroCinb = (TextView) alertLayout.findViewById(R.id.id_numeroCinib);
        TextView id_dateCnib = (TextView) alertLayout.findViewById(R.id.id_dateCnib);
        TextView id_region = (TextView) alertLayout.findViewById(R.id.id_region);
        TextView id_sexe = (TextView) alertLayout.findViewById(R.id.id_sexe);


        TextView id_telephone = (TextView) alertLayout.findViewById(R.id.id_telephone);

        TextView id_email = (TextView) alertLayout.findViewById(R.id.id_email);

        // Name, birth, sex and CNIB data shown in the dialog and the PDF come from the stored
        // profile, not from the registration row. The two dates are stored as epoch milliseconds
        // and formatted as dd/MM/yyyy in the device's default time zone. If a key is missing, the
        // getString calls before it have already overwritten their values and the rest keep the
        // registration values.
        try {
            /*Données du candidat relues à chaque affichage des details */
            String user = AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER");
            JSONObject userData = new JSONObject(user);
            nom = userData.getString("nom");
            prenom = userData.getString("prenom");
            lieuNaissance = userData.getString("lieuNaissance");
            sexe = userData.getString("sexe");
            dateNaissance = userData.getString("dateNaissance");

            Long tsLong = Long.parseLong(dateNaissance);
            Date d = new Date(tsLong);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            dateNaissance= sdf.format(d);

            dateDelivreCnib = userData.getString("dateCnib");
            Long tsLongCnib = Long.parseLong(dateDelivreCnib);
            Date dt = new Date(tsLongCnib);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            dateDelivreCnib= sdf1.format(dt);

            numeroCnib = userData.getString("numCnib");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Android's org.json optString returns the text "null" for a JSON null, so that text is
        // blanked here.
        if (mail.equalsIgnoreCase("null")) {
            mail = "";
        }

        id_nom.setText(nom);
        id_prenom.setText(prenom);
        id_centre.setText(libelleCentre);

        id_concours.setText(libelleConcours);
        id_dateNaissance.setText(dateNaissance);
        id_lieuNaissance.setText(lieuNaissance);
        id_paysNaissance.setText(paysNaissance);

        id_region.setText(region);
        id_numeroCinb.setText(numeroCnib);
        id_dateCnib.setText(dateDelivreCnib);
        id_sexe.setText(sexe);

        id_telephone.setText(tel);
        id_email.setText(mail);


        // Single quotes are stripped because this value becomes part of the PDF file name and the
        // printed receipt number.
        final String id_codebar = recepisse.replace("'", "");


        // State "4": the receipt PDF is written as soon as the dialog opens, before any button is
        // pressed. Reopening the same registration rewrites the same file name.
        if (etatInscription.equalsIgnoreCase("4")) {
            createRecepissePdf(idInscription,libelleCentre,id_codebar,code_centre,annee,code_sms,NumEnvoiSms,nom,prenom,dateNaissance,paysNaissance,lieuNaissance,sexe,numeroCnib,dateDelivreCnib,tel, mail,dateRecepisse,conditionCentre,conditionRegion,region,nbPoste, lbPoste,thirTparty);
            alert.setPositiveButton(
                    "Recépissé",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dia, int id) {
                            // The Uri points at the public Downloads directory itself, not at the
                            // generated file, so the viewer chosen by the system opens that
                            // folder.
                            Uri selectedUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
                            Intent intent_ = new Intent(Intent.ACTION_VIEW);
                            intent_.setDataAndType(selectedUri, "*/*");
                            intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(intent_);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Veuillez installer un lecteur de fichier  PDF sur votre appareil", Toast.LENGTH_LONG).show();
                            }


                        }

                    });
            // The "Modifier" button appears only when the splash screen's home data holds the text
            // "true" under "reclamation", compared without case.
            if (SplashScreen.homeData.optString("reclamation").equalsIgnoreCase("true")) {
                alert.setNegativeButton("Modifier",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getApplicationContext(), UpdateConcours.class));

                            }
                        });


            }
        } else if (etatInscription.equalsIgnoreCase("0")) {

            // State "0": offers payment, passing the registration id and server URL to Payement,
            // and closes this list so it is rebuilt when the user comes back.
            alert.setNegativeButton("Effectuer paiement",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getApplicationContext(), Payement.class);
                            intent.putExtra("idInscription", idInscription);
                            intent.putExtra("app_url", AppHelper.serverUrl);
                            startActivity(intent);
                            finish();


                        }

                    });
        }

        progressDialog.dismiss();
        progressDialog_recepisse.dismiss();

        alert.show();
    }


    /**
     * Lays out the receipt as a landscape A4 PDF named "recepisse" + code_barre + ".pdf" in
     * Constants.DOWNLOAD_DIR. Any exception, including a bad nb_poste or an invalid file name, is
     * caught at the end: the partial file is deleted and error toasts are shown.
     */
    private void createRecepissePdf(final String idInscrip,final String libelleCentre,final String code_barre,final String code_centre,final String annee,final String code_sms,final String NumEnvoiSms,final String nom,final String prenom,final String dateNaissance,final String paysNaissance,final String lieuNaissance,
                                    final String sexe,final String cnib,final String dateCnib,final String telephone,final String mail,final String date_recepisse,final String centre_retrait,final String region_retrait,final String region,final String nb_poste,final String libelle_poste,final String thirdTParty) {

        final ProgressDialog progressDialog_Pdf = new ProgressDialog(ListeInscriptionActivity.this);
        progressDialog_Pdf.setMessage(getResources().getString(R.string.progressMessage));
        progressDialog_Pdf.show();

        // The permission request is asynchronous and is not awaited; if access is still missing,
        // opening the stream below throws and the outer catch reports the failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        PdfWriter writer;

        File dir = new File(Constants.DOWNLOAD_DIR);
        if (!dir.exists()) dir.mkdirs();

        // code_barre is joined directly into the path, so its content decides the file name; the
        // canonical-path check below guards where it lands.
        String fileName = Constants.DOWNLOAD_DIR + "recepisse" + code_barre + ".pdf";
        Rectangle pagerSd = PageSize.A4;
        Document document_ = new Document(pagerSd.rotate());

        File file_ = new File(fileName);
        FileOutputStream fileOut = null;
        try {

            // The target must resolve to the same directory as DOWNLOAD_DIR + "recepisse". A
            // code_barre holding "/" or "../" that moves the file elsewhere makes the parents
            // differ, and the IOException goes to the catch below before any file is opened.
            File receiptDir = new File(Constants.DOWNLOAD_DIR + "recepisse").getCanonicalFile().getParentFile();
            if (receiptDir == null || !receiptDir.equals(file_.getCanonicalFile().getParentFile())) {
                throw new IOException("Nom de fichier invalide");
            }

            // fileOut is assigned inside the call so the catch block can tell whether a file was
            // opened and must be closed and deleted.
            writer = PdfWriter.getInstance(document_, fileOut = new FileOutputStream(file_));
            document_.open();
            document_.addCreationDate();

            document_.addTitle("E-CONCOURS");
            document_.addSubject("E-CONCOURS");


            // alignements des paragraphes : 1 = centre, 2 = droite, 3 = justifié
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(98);

            PdfPCell top_left = new PdfPCell();
            top_left.setBorder(0);
            Chunk headerLeft_ = PdfUtils.createChunk("AGENCE NATIONALE EXEMPLE, \nSERVICE CENTRAL \n -----------------------", 12, 1, java.awt.Color.BLACK);
            Paragraph headerLeft = new Paragraph(headerLeft_);
            headerLeft.setAlignment(1);
            top_left.addElement(headerLeft);
            table.addCell(top_left);

            PdfPCell top_right = new PdfPCell();
            top_right.setBorder(0);
            top_right.setHorizontalAlignment(2);
            Chunk burkina = PdfUtils.createChunk("BURKINA FASO \nLa patrie ou la Mort\nNous Vaincrons \n ", 12, 1, java.awt.Color.BLACK);
            Paragraph phrase_burk = new Paragraph(burkina);
            phrase_burk.setAlignment(1);
            top_right.addElement(phrase_burk);
            table.addCell(top_right);

            document_.add(table);


            PdfUtils.addEmptyLines(2, document_);

            // Table creation second --------------------------------------------------------------------------->>>>>>
            PdfPTable table3col = new PdfPTable(2);
            table3col.setWidthPercentage(75);

            PdfPCell cell31 = new PdfPCell();
            cell31.setBorder(0);
            cell31.setVerticalAlignment(4);
            Chunk numeroRecu_centre = PdfUtils.createChunk("CENTRE DE : ", 12, 1, java.awt.Color.BLACK);
            Paragraph phrase_recepisse_centre = new Paragraph(numeroRecu_centre);
            Chunk numeroRecu_centre2 = PdfUtils.createChunk(code_centre + "-" + libelleCentre.toUpperCase(), 12, 0, java.awt.Color.BLACK);
            phrase_recepisse_centre.add(numeroRecu_centre2);
            cell31.addElement(phrase_recepisse_centre);
            table3col.addCell(cell31);

            PdfPCell cell32 = new PdfPCell();
            cell32.setBorder(0);
            cell32.setHorizontalAlignment(2);
            Chunk numeroRecu_ = PdfUtils.createChunk("N° récépissé : ", 12, 0, java.awt.Color.BLACK);
            Paragraph phrase_recepisse_ = new Paragraph(numeroRecu_);
            // Only the first six characters are printed as the receipt number, e.g. "ABC1234567"
            // prints "ABC123"; shorter values are printed whole. The full value is still used in
            // the file name.
            Chunk numeroRecu2 = PdfUtils.createChunk((code_barre.length() > 6) ? code_barre.substring(0, 6) : code_barre, 12, 1, java.awt.Color.BLACK);
            phrase_recepisse_.add(numeroRecu2);
            phrase_recepisse_.setAlignment(2);
            cell32.addElement(phrase_recepisse_);

            Chunk code_sms_ = PdfUtils.createChunk("Code sms du concours : ", 12, 0, java.awt.Color.BLACK);
            Paragraph code_smsPhrase = new Paragraph(code_sms_);
            Chunk code_smsPhrases = PdfUtils.createChunk(code_sms, 9, 1, java.awt.Color.BLACK);
            code_smsPhrase.add(code_smsPhrases);
            code_smsPhrase.setAlignment(2);
            cell32.addElement(code_smsPhrase);

            Chunk NumEnvoiSms_ = PdfUtils.createChunk("N°envoi sms : ", 9, 0, java.awt.Color.BLACK);
            Paragraph NumEnvoiSmsPhrase = new Paragraph(NumEnvoiSms_);
            Chunk NumEnvoiSmsPhrases = PdfUtils.createChunk(NumEnvoiSms, 9, 1, java.awt.Color.BLACK);
            NumEnvoiSmsPhrase.add(NumEnvoiSmsPhrases);
            NumEnvoiSmsPhrase.setAlignment(2);
            cell32.addElement(NumEnvoiSmsPhrase);

            Chunk NumEnvoiSms_1 = PdfUtils.createChunk("Site web : www.recrutement.example", 9, 0, java.awt.Color.BLACK);
            Paragraph NumEnvoiSmsPhrase1 = new Paragraph(NumEnvoiSms_1);
            NumEnvoiSmsPhrase1.setAlignment(2);
            cell32.addElement(NumEnvoiSmsPhrase1);

            Chunk thirdParty_ = PdfUtils.createChunk("Quittance : ", 9, 0, java.awt.Color.BLACK);
            Paragraph thirdPartyPhrase = new Paragraph(thirdParty_);
            Chunk thirdPartyPhrases = PdfUtils.createChunk(thirdTParty, 9, 1, java.awt.Color.BLACK);
            thirdPartyPhrase.add(thirdPartyPhrases);
            thirdPartyPhrase.setAlignment(2);
            cell32.addElement(thirdPartyPhrase);


            table3col.addCell(cell32);

            document_.add(table3col);

            // we create empty lines:
            PdfUtils.addEmptyLines(1, document_);
            // nb_poste must be an integer: "12" is written in French words followed by "(12)". An
            // empty or non-numeric value throws NumberFormatException, which makes the whole
            // receipt fail through the outer catch.
            Chunk Concours = PdfUtils.createChunk("Concours direct de recrutement de " + FrenchNumberWords.toFrenchWords((double) Integer.parseInt(nb_poste)) + " (" + nb_poste + ") " + libelle_poste + ", session " + annee, 12, 1, java.awt.Color.BLACK);
            Paragraph Concours_ = new Paragraph(Concours);
            Concours_.setAlignment(1);
            document_.add(Concours_);

            PdfUtils.addEmptyLines(1, document_);

            PdfPTable table2col = new PdfPTable(1);
            table2col.setWidthPercentage(75);

            PdfPCell cell21 = new PdfPCell();
            cell21.setBorder(0);

            //Logo
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap myLogo = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logomfptps);
            myLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imagedata = stream.toByteArray();
            Image png = Image.getInstance(imagedata);
            png.scaleToFit(250f, 250f);
            png.setAbsolutePosition(150, 150);
            writer.getDirectContent().addImage(png);

            Chunk nom_ = PdfUtils.createChunk("Nom et prénom(s) : ", 12, 0, java.awt.Color.BLACK);
            Paragraph nom_phrase = new Paragraph(nom_);
            Chunk nomphrase = PdfUtils.createChunk(nom + " " + prenom, 12, 0, java.awt.Color.BLACK);
            nom_phrase.add(nomphrase);
            nom_phrase.setAlignment(3);
            cell21.addElement(nom_phrase);

            Chunk datenaissance = PdfUtils.createChunk("Date de naissance : ", 12, 0, java.awt.Color.BLACK);
            Paragraph datenaissance_phrase = new Paragraph(datenaissance);
            Chunk datenaissancephrase = PdfUtils.createChunk(dateNaissance, 12, 0, java.awt.Color.BLACK);
            Chunk lieunaissancephrase = PdfUtils.createChunk(" Lieu de naissance : ", 12, 0, java.awt.Color.BLACK);
            Chunk lieunaissance_ = PdfUtils.createChunk(lieuNaissance, 12, 0, java.awt.Color.BLACK);
            datenaissance_phrase.add(datenaissancephrase);
            datenaissance_phrase.add(lieunaissancephrase);
            datenaissance_phrase.add(lieunaissance_);
            datenaissance_phrase.setAlignment(3);
            cell21.addElement(datenaissance_phrase);

            Chunk sexe1 = PdfUtils.createChunk("Sexe: ", 12, 0, java.awt.Color.BLACK);
            Paragraph sexe_phrase = new Paragraph(sexe1);
            Chunk sexe_phrase2 = PdfUtils.createChunk(sexe, 12, 0, java.awt.Color.BLACK);
            sexe_phrase.add(sexe_phrase2);
            cell21.addElement(sexe_phrase);

            Chunk cnib1 = PdfUtils.createChunk(" N° CNIB : ", 12, 0, java.awt.Color.BLACK);
            Paragraph cnib_phrase = new Paragraph(cnib1);
            Chunk cnib_phrase2 = PdfUtils.createChunk(cnib, 12, 0, java.awt.Color.BLACK);
            Chunk dateCnib1 = PdfUtils.createChunk(" du ", 12, 0, java.awt.Color.BLACK);
            Chunk dateCnib2 = PdfUtils.createChunk(dateCnib, 12, 0, java.awt.Color.BLACK);
            cnib_phrase.add(cnib_phrase2);
            cnib_phrase.add(dateCnib1);
            cnib_phrase.add(dateCnib2);
            cnib_phrase.setAlignment(3);
            cell21.addElement(cnib_phrase);

            Chunk tel1 = PdfUtils.createChunk("Téléphone : ", 12, 0, java.awt.Color.BLACK);
            Paragraph tel_phrase = new Paragraph(tel1);
            Chunk tel = PdfUtils.createChunk(telephone, 12, 0, java.awt.Color.BLACK);
            tel_phrase.add(tel);
            tel_phrase.setAlignment(3);
            cell21.addElement(tel_phrase);

            Chunk email = PdfUtils.createChunk("E-mail : ", 12, 0, java.awt.Color.BLACK);
            Paragraph email_phrase = new Paragraph(email);
            Chunk email_address = PdfUtils.createChunk(mail, 12, 0, java.awt.Color.BLACK);
            email_phrase.add(email_address);
            email_phrase.setAlignment(3);
            cell21.addElement(email_phrase);

            Chunk date_recepisse1 = PdfUtils.createChunk("Date de délivrance du récépissé : ", 12, 0, java.awt.Color.BLACK);
            Paragraph date_recepisse_phrase = new Paragraph(date_recepisse1);
            Chunk date_recepisse_ = PdfUtils.createChunk(date_recepisse, 12, 0, java.awt.Color.BLACK);
            date_recepisse_phrase.add(date_recepisse_);
            date_recepisse_phrase.setAlignment(3);
            cell21.addElement(date_recepisse_phrase);


            table2col.addCell(cell21);

            document_.add(table2col);

            PdfUtils.addEmptyLines(2, document_);


            // The comparison is exact and case-sensitive: a centre labelled exactly "OUAGADOUGOU"
            // prints the centre filing condition, and every other centre prints the region
            // condition followed by the region.
            Chunk Concours21 = PdfUtils.createChunk((!libelleCentre.equals("OUAGADOUGOU")) ? region_retrait + ", " + region : centre_retrait, 10, 2, java.awt.Color.BLACK);
            Paragraph Concours2 = new Paragraph(Concours21);
            Concours2.setAlignment(3);
            document_.add(Concours2);

            PdfUtils.addEmptyLines(1, document_);

            Chunk footer_text = PdfUtils.createChunk("Récépissé délivré par la plateforme E-concours", 12, 2, java.awt.Color.BLACK);
            Paragraph footer = new Paragraph(footer_text);
            footer.setAlignment(1);
            document_.add(footer);


            // QR code de l'inscription, centré en bas de page
            String codeBarCode = FormUtils.padWithZeros("" + idInscrip, 10);

            BarcodeQRCode qrcode = new BarcodeQRCode(codeBarCode, 100, 100, null);
            Image img = qrcode.getImage();
            img.scalePercent(100f);
            // A4 is 595 × 842 points, so rotated it is 842 wide: x = 842 / 2 − 50 = 371, which
            // centres the 100-point QR image. y = 0 puts it on the bottom edge.
            img.setAbsolutePosition(pagerSd.rotate().getWidth() / 2 - 50, 0);
            writer.getDirectContent().addImage(img);

            // Closing the document writes the pages and trailer to the stream; this must happen
            // after every add call, or the content is missing from the file.
            document_.close();
            writer.close();

            showToast("Récépissé  crée avec succès dans le dossier TELECHARGEMENT ou DOWLOAD de votre appareil ", true);

        } catch (Exception e) {
            // The exception message is shown first, then the generic failure text; the partial
            // file is deleted only if its stream was opened.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Echec création récépissé", Toast.LENGTH_LONG).show();
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e1) {
                }
                file_.delete();
            }

        }

        // Reached on success and failure alike, so the dialog opened at the top is always
        // dismissed.
        progressDialog_Pdf.dismiss();

    }

    /**
     * Inflates the custom toast layout; status true shows the success icon on a green background,
     * false the danger icon on a red one, and the message is centred vertically on screen.
     */
    public void showToast(CharSequence msg, Boolean status) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) view.findViewById(R.id.image);
        String colors;
        if (status) {
            image.setImageResource(R.mipmap.success);
            colors = "#3c763d";
        } else {
            image.setImageResource(R.mipmap.danger);
            colors = "#FF0000";
        }
        view.setBackgroundColor(Color.parseColor(colors));
        TextView text = (TextView) view.findViewById(R.id.text);

        text.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
    }

    /*Lecture Pdf*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 carries a file chooser result; the first selected file, built as
        // directory plus file name, is offered to a PDF viewer through a system chooser.
        if (requestCode == 0) {
            ChooserResult scanResult = ChooserResult.fromIntent(intent);
            if (scanResult != null && scanResult.count() > 0) {
                File pdfFile = new File(scanResult.dir() + scanResult.files().get(0));
                Toast.makeText(this, scanResult.dir() + scanResult.files().get(0), Toast.LENGTH_LONG).show();
                Intent intent_ = new Intent(Intent.ACTION_VIEW);
                intent_.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent_.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


                Intent intents = Intent.createChooser(intent_, "Open File");
                try {
                    startActivity(intents);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Veuillez installer un lecteur de fichier  PDF sur votre appareil", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Requête assicnhore compthecandidat
     */

    class InscriptionFetchTask extends AsyncTask<String, String, String> {
        /**
         * Fields of one fetch run: the progress dialog is shown in onPreExecute and dismissed in
         * onPostExecute. This candidateId hides the activity's static candidateId inside the task.
         */
        final ProgressDialog progressDialog = new ProgressDialog(ListeInscriptionActivity.this);
        String candidateId, password;
        RequestBody requestBody;
        JSONArray inscriptions = null;

        @Override
        protected String doInBackground(String... args) {
            // doInBackground runs on a worker thread, so the blocking postRequest call is allowed
            // here; requestBody was built beforehand in onPreExecute.
            String url = AppHelper.serverUrlAlt + "econcourswebservice/webresources/inscriptionService/inscriptionData";

            return postRequest(url, requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("maliste :", result.toString());
            progressDialog.dismiss();
            try {
                // The reply "0" from a failed request, or any other non-array text, throws here
                // and only makes the panel visible. An empty array shows the "no registration"
                // message, and a non-empty array whose first element is an object fills the list.
                inscriptions = new JSONArray(result);

                if (inscriptions.length() == 0) {
                    noConnexionLayout.setVisibility(View.VISIBLE);
                    noConnexionText.setText("Aucune inscription trouvée pour ce candidat Veuillez vous inscrire");
                } else if ((inscriptions != null) && (inscriptions.getJSONObject(0) != null) && (inscriptions.getJSONObject(0).optString("recepisse") != null)) {

                    adapter = new InscriptionAdapter(ListeInscriptionActivity.this,inscriptions);
                    inscriptionList.setAdapter(adapter);
                } else {
                    noConnexionLayout.setVisibility(View.VISIBLE);
                    noConnexionText.setText("Aucune inscription trouvée pour ce candidat");
                    noConnexionText.setTextSize(15);
                }
            } catch (Exception e) {
                noConnexionLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progressMessage));
            progressDialog.show();
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so requestBody is ready
            // when the POST starts. The credentials come from the stored "KEY_INFO_USER" profile
            // JSON; if it cannot be parsed, the three values keep their previous contents.
            try {
                String user = AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER");
                JSONObject userData = new JSONObject(user);
                cnib = userData.optString("numCnib");
                candidateId=userData.optString("idCandidat");
                password= userData.optString("motDePasse");

            } catch (JSONException e) {
            }

            requestBody = new FormBody.Builder()
                    .add("cnib", cnib)
                    .add("idCandidat", candidateId)
                    .add("password", password)
                    .build();

        }
    }
    /*Back button behavioral*/

    @Override
    public void onBackPressed() {
        // Back always opens Home explicitly and finishes this screen, so the previous entry in the
        // back stack is not relied on.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), Home.class));
        finish();

    }

    /*Activation de l'icôn dans actionbar*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //On écoute quel bouton l'utisateur a cliqué
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item and the action bar up arrow both lead to Home: the up arrow goes through
        // onBackPressed, which starts Home itself.
        switch(item.getItemId()){
            case R.id.id_menu:

                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                onBackPressed();
                break;

            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
