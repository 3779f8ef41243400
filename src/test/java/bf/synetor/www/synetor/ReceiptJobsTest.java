/*
 * Tests the registrations list, receipts, updates and SMS payment codes against the server. Each
 * test makes its own account with a distinct phone and card number, registers through the service,
 * and marks registrations paid on the server before opening screens, so the app meets a state
 * prepared outside it. Screens are reached as the app reaches them: the splash screen first loads
 * the static home data, then the list is opened and refreshed. Results are read back with item
 * from the service, and from the receipt PDF, whose QR image is decoded from its raw
 * fax-compressed stream.
 */
package bf.synetor.www.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.PaiementAdapter;
import app.synetor.AppHelper;
import bf.mfptps.econcoursbf.R;
import app.synetor.Constants;
import bf.synetor.www.payement.Payement;

public class ReceiptJobsTest extends AppTestBase {
    /**
     * Path prefix of the inscription service. send uses it for the endpoint that takes JSON, which
     * post can't reach because post only sends forms.
     */
    private static final String SVC = "econcourswebservice/webresources/inscriptionService/";

    @Test
    public void listShowsDetailsWritesReceiptAndPaysUnpaid() throws Exception {
        JSONObject user = account("70881001", "B8810001");
        // Two registrations for different competitions. The checks below expect the paid one at
        // list position 0 and the unpaid one at position 1.
        String paid = register(user, "101", "2"), unpaid = register(user, "102", "1");
        pay(paid);
        ListeInscriptionActivity list = openList();
        waitUntil(() -> list.inscriptionList.getAdapter() != null);
        // The details of a paid registration offer "Modifier". By this point the receipt PDF must
        // exist in DOWNLOAD_DIR, named from the registration's recepisse field.
        AlertDialog dialog = details(list, 0);
        assertEquals("OUEDRAOGO", text(dialog, R.id.id_nom));
        assertTrue(text(dialog, R.id.id_concours).contains("50 attachés"));
        assertEquals("Modifier", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        File pdf = new File(Constants.DOWNLOAD_DIR + "recepisse" + item(user, paid).getString("recepisse") + ".pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        // Runs of whitespace are collapsed to single spaces, so phrases broken across PDF lines
        // still match.
        String words = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s+", " ");
        assertTrue(words, words.contains("OUEDRAOGO ISSOUF"));
        assertTrue(words, words.contains("recrutement de Cinquante (50) attachés d'administration scolaire et universitaire, session 2024"));
        // The QR code must hold the registration id left-padded with zeros to ten digits. For
        // example, id 42 becomes 0000000042.
        assertEquals(String.format("%010d", Integer.parseInt(paid)), qrText(reader));

        dialog = details(list, 1);
        Button pay = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Effectuer paiement", pay.getText().toString());
        // An unpaid registration puts the pay button in the negative slot and shows no positive
        // button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        pay.performClick();
        Intent toPay = nextStarted(list);
        assertEquals(unpaid, toPay.getStringExtra("idInscription"));
        // The registration is marked paid on the server before Payement is built, so the payment
        // step that follows can succeed.
        server.markPaid(unpaid);
        Payement payement = Robolectric.buildActivity(Payement.class, toPay).setup().get();
        // Taken first: nextStarted hands back the newest intent, and this one is there before the reply.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(payement).getNextStartedActivity().getAction());
        ((Spinner) payement.findViewById(R.id.id_mode_payement)).setSelection(1);
        payement.findViewById(R.id.id_btn_suivant_arzeka).performClick();
        assertEquals(ListeInscriptionActivity.class.getName(), nextStarted(payement).getComponent().getClassName());
        // Read back from the service, the registration must now report etatInscription "4", the
        // same value the other payment tests expect after paying.
        assertEquals("4", item(user, unpaid).getString("etatInscription"));
    }

    @Test
    public void updateConcoursSendsNewCentreWithStoredDiploma() throws Exception {
        JSONObject user = account("70881002", "B8810002");
        String id = register(user, "101", "2");
        pay(id);
        ListeInscriptionActivity list = openList();
        // modify waits for this many centres before the fields are read: 5 for competition 101
        // here, and 4 for competition 102 in the next test.
        UpdateConcours update = modify(list, 5);
        Spinner centre = update.findViewById(R.id.id_form_centre);
        assertEquals("BOBO-DIOULASSO", centre.getSelectedItem());
        assertEquals("REF-2015-77", ((EditText) update.findViewById(R.id.id_form_reference)).getText().toString());
        // Rebuilds the diploma date from its three spinners. The month is taken from the selected
        // position, so June at position 6 reads as 06, which places the months from position 1
        // onward.
        assertEquals("15/06/2015", ((Spinner) update.findViewById(R.id.id_form_diplome_jour)).getSelectedItem() + "/"
                + String.format("%02d", ((Spinner) update.findViewById(R.id.id_form_diplome_mois)).getSelectedItemPosition()) + "/"
                + ((Spinner) update.findViewById(R.id.id_form_diplome_annee)).getSelectedItem());
        // Position 3 of the centre list is expected to be the centre that the saved libelleCentre
        // is checked against below.
        centre.setSelection(3);
        ((EditText) update.findViewById(R.id.id_form_etablissement)).setText("ENAM");
        // Idling lets the selection and text callbacks run before validation reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        update.findViewById(R.id.id_btn_form_valider).performClick();
        assertEquals(ListeInscriptionActivity.class.getName(), nextStarted(update).getComponent().getClassName());
        JSONObject saved = item(user, id);
        assertEquals("KOUDOUGOU", saved.getString("libelleCentre"));
        assertEquals("ENAM", saved.getString("ecole"));
        // The date goes back to the server in year-month-day form, while the screen shows it as
        // day/month/year.
        assertEquals("2015-06-15", saved.getString("dateDiplome"));
    }

    @Test
    public void emptyListsRefusedCentreAndClaimsRule() throws Exception {
        JSONObject user = account("70881004", "B8810004");
        ListeInscriptionActivity list = openList();
        // With no registrations, the list reuses its no-connection area to show the empty message.
        waitUntil(() -> shown(list, R.id.id_home_noconnexion));
        assertEquals("Aucune inscription trouvée pour ce candidat Veuillez vous inscrire",
                ((TextView) list.findViewById(R.id.id_texte_no_connexion)).getText().toString());
        ListePaiementSmsActivity sms = Robolectric.buildActivity(ListePaiementSmsActivity.class).setup().get();
        waitUntil(() -> shown(sms, R.id.id_home_noconnexion));
        // The SMS list must show the same empty text as the registrations list.
        assertEquals(list.noConnexionText.getText().toString(), sms.noConnexionText.getText().toString());

        String id = register(user, "102", "1");
        pay(id);
        ListeInscriptionActivity list2 = openList();
        UpdateConcours update = modify(list2, 4);
        Spinner centre = update.findViewById(R.id.id_form_centre);
        // Clears the day, then the year, one at a time. Each must be refused, and the kept
        // position is put back before the next try, so only one field is ever empty.
        for (int dateId : new int[] {R.id.id_form_diplome_jour, R.id.id_form_diplome_annee}) {
            Spinner date = update.findViewById(dateId);
            int kept = date.getSelectedItemPosition();
            date.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            update.findViewById(R.id.id_btn_form_valider).performClick();
            assertEquals("Champ(s) obligatoire(s) non renseigné(s)!!", ShadowToast.getTextOfLatestToast());
            date.setSelection(kept);
        }
        // Position 0 leaves no centre chosen. The screen must refuse with a toast, start nothing,
        // and leave the centre on the server unchanged.
        centre.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        update.findViewById(R.id.id_btn_form_valider).performClick();
        waitUntil(() -> "Choisissez un centre de composition".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(update).getNextStartedActivity());
        assertEquals("OUAGADOUGOU", item(user, id).getString("libelleCentre"));

        // Setting reclamation to "false" in the cached home data changes the details dialog: only
        // the receipt button remains, and "Modifier" is hidden.
        SplashScreen.homeData.put("reclamation", "false");
        AlertDialog dialog = details(list2, 0);
        assertEquals("Recépissé", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // Opening the receipt therefore takes the path for a device without a PDF viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Veuillez installer un lecteur de fichier  PDF sur votre appareil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsPaymentCodeIsListedAndCopied() throws Exception {
        account("70881003", "B8810003");
        // Here markPaid is given the account's phone number rather than a registration id. After
        // that, the SMS list must show one entry.
        server.markPaid("70881003");
        ListePaiementSmsActivity sms = Robolectric.buildActivity(ListePaiementSmsActivity.class).setup().get();
        ListView rows = sms.findViewById(R.id.id_listeinscriptions);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("(1)", ((TextView) sms.findViewById(R.id.id_nombresms)).getText().toString());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ClipboardManager clip = (ClipboardManager) sms.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // Tapping a row copies its payment code, which must be "EC" followed by eight digits.
        assertTrue(code, code.matches("EC\\d{8}"));
        assertEquals("Code copier", ShadowToast.getTextOfLatestToast());
        // A row whose message holds no code is put in by hand. Tapping it must leave an empty
        // string on the clipboard.
        sms.paiementAdapter = new PaiementAdapter(sms, new JSONArray("[{\"msg\":\"e-Concours: paiement recu\"}]"));
        rows.setAdapter(sms.paiementAdapter);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * dateCnib is 400 days before now, in milliseconds. The connecter reply is a JSON array whose
     * element 0 is the user: it is saved as the app's signed-in user and also returned for
     * building requests.
     */
    private JSONObject account(String tel, String cnib) throws Exception {
        post("compte", "login", tel, "password", AppHelper.md5("secret1"), "nom", "OUEDRAOGO", "prenom", "ISSOUF",
                "sexe", "Masculin", "dateNaissance", "631152000000", "lieuNaissance", "KAYA", "paysNaissance", "BURKINA FASO",
                "cnib", cnib, "dateCnib", String.valueOf(System.currentTimeMillis() - 86400000L * 400), "nomJeuneFille", "");
        String body = post("connecter", "login", tel, "password", AppHelper.md5("secret1"));
        AppHelper.savePreference(RuntimeEnvironment.getApplication(), "KEY_INFO_USER", new JSONArray(body).getString(0));
        return new JSONArray(body).getJSONObject(0);
    }

    private String register(JSONObject u, String concours, String centre) throws Exception {
        // id_domaine is "1" only for competition 101 and "0" otherwise. The password sent is the
        // motDePasse taken from the login reply.
        String r = post("validerInscription", "id_candidat", u.getString("idCandidat"), "id_concours", concours,
                "id_centre", centre, "id_domaine", "101".equals(concours) ? "1" : "0", "id_niveau", "3", "e_nom", u.getString("nom"),
                "e_prenom", u.getString("prenom"), "e_date_naissance", "01/01/1990", "e_sexe", "M", "e_lieu_naissance", "KAYA",
                "e_pays_naissance", "BURKINA FASO", "e_tel1", u.getString("tel"), "e_e_mail", "", "e_cnib1", u.getString("numCnib"),
                "e_date_cnib", "01/01/2024", "e_etablissement", "UNIVERSITE JOSEPH KI-ZERBO", "e_ref_diplome", "REF-2015-77",
                "e_date_diplome", "15/06/2015", "e_intitule_diplome", "LICENCE EN DROIT", "e_pay_choix", "ARZEKA",
                "e_pay_phone", "", "e_pay_code", "", "app_url", server.baseUrl(), "password", u.getString("motDePasse"));
        // The reply's data field holds a URL. The greedy pattern strips everything up to and
        // including the last "order=" on that line, leaving the registration id.
        return new JSONObject(r).getString("data").replaceAll(".*order=", "");
    }

    private void pay(String id) throws Exception {
        server.markPaid(id);
        // checkValidateOrReset takes JSON rather than a form, so it goes through send. Its reply
        // is not used.
        send(SVC + "checkValidateOrReset", "application/json", "{\"idInscription\":\"" + id + "\",\"app_url\":\"x\"}");
    }

    private JSONObject item(JSONObject u, String id) throws Exception {
        JSONArray all = new JSONArray(post("inscriptionData", "cnib", u.getString("numCnib"),
                "idCandidat", u.getString("idCandidat"), "password", u.getString("motDePasse")));
        // Linear search by idInscription. It returns null when the registration isn't listed,
        // which makes a caller's getString throw.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("idInscription").equals(id)) return all.getJSONObject(i);
        return null;
    }

    private ListeInscriptionActivity openList() {
        // Clearing homeData makes the splash screen load it again. Waiting for the splash screen
        // to start its next screen marks that load as done.
        SplashScreen.homeData = null;
        nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // Storage permissions are granted up front, so the list needs no permission prompt to
        // handle receipt files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ListeInscriptionActivity list = Robolectric.buildActivity(ListeInscriptionActivity.class).setup().get();
        // The click starts the list load. Callers wait for the adapter themselves.
        list.findViewById(R.id.id_home_refresh).performClick();
        return list;
    }

    /** Taps "Modifier" in the first registration's details and waits for UpdateConcours to load its centres. */
    private static UpdateConcours modify(ListeInscriptionActivity list, int centres) {
        waitUntil(() -> list.inscriptionList.getAdapter() != null);
        // For a paid registration the negative button is "Modifier", which starts UpdateConcours.
        details(list, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UpdateConcours update = Robolectric.buildActivity(UpdateConcours.class, nextStarted(list)).setup().get();
        Spinner centre = update.findViewById(R.id.id_form_centre);
        waitUntil(() -> centre.getAdapter() != null && centre.getAdapter().getCount() == centres);
        return update;
    }

    private static AlertDialog details(ListeInscriptionActivity list, int pos) {
        ListView rows = list.inscriptionList;
        // Fires the item click with the row's view, its position and id 0. Idling lets the dialog
        // show, and it is then taken as the newest dialog.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static String qrText(PdfReader r) throws Exception {
        // Walks every indirect object of the PDF. The first stream filtered with CCITTFaxDecode is
        // taken as the QR image, and null is returned when there is none.
        for (int i = 1; i < r.getXrefSize(); i++) {
            if (!(r.getPdfObject(i) instanceof PRStream s) || !PdfName.CCITTFAXDECODE.equals(s.get(PdfName.FILTER))) continue;
            byte[] g4 = PdfReader.getStreamBytesRaw(s);
            int w = s.getAsNumber(PdfName.WIDTH).intValue(), h = s.getAsNumber(PdfName.HEIGHT).intValue();
            // Wraps the raw fax data in a little-endian TIFF so ImageIO can read it. An 8-byte
            // header, a 2-byte entry count, eight 12-byte entries and a 4-byte end marker give 8 +
            // 2 + 96 + 4 = 110, the offset where the data starts.
            ByteBuffer b = ByteBuffer.allocate(110 + g4.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 8);
            for (int[] t : new int[][] {{256, 4, w}, {257, 4, h}, {258, 3, 1}, {259, 3, 4}, {262, 3, 0}, {273, 4, 110}, {278, 4, h}, {279, 4, g4.length}}) {
                b.putShort((short) t[0]).putShort((short) t[1]).putInt(1);
                // Each entry is a tag, a type and a count of 1, then a 4-byte value. Type 3 values
                // are written as a 2-byte short plus 2 padding bytes; the others as a full int.
                if (t[1] == 3) b.putShort((short) t[2]).putShort((short) 0); else b.putInt(t[2]);
            }
            // putInt(0) ends the entry list, and the G4 bytes follow at offset 110 to fill the
            // buffer exactly.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b.putInt(0).put(g4).array()));
            int[] px = img.getRGB(0, 0, w, h, null, 0, w);
            // ALSO_INVERTED lets the decoder also try the image with black and white swapped.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                    Map.of(DecodeHintType.ALSO_INVERTED, true)).getText();
        }
        return null;
    }

    private static String send(String path, String type, String body) throws Exception {
        // Posts the body with the given content type through a plain HttpURLConnection. Reading
        // the input stream throws IOException when the server answers with an error status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
