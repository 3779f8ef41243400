/*
 * Runs the account flows end to end in Robolectric against the test server inherited from
 * AppTestBase: version check, login, sign-up with an SMS code, password reset, profile edit,
 * logout and SMS handling. Each screen is built from the Intent that the previous screen started,
 * and next checks that screen's class, so the flows follow the app's real navigation. Accounts are
 * created directly on the server with post, and waitUntil covers the network steps. Static fields
 * that the tests change on SplashScreen, AppHelper and Constants are reset in finally blocks.
 */
package bf.synetor.www.synetor;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.*;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.util.*;


import org.json.*;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.synetor.AppHelper;
import app.synetor.Constants;
import bf.mfptps.econcoursbf.R;
import bf.synetor.www.utils.SMSReceiver;

public class AccountJobsTest extends AppTestBase {
    /**
     * Used to send broadcasts, grant permissions and check activities.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedPackage() {
        // Before every test, the package is given a fixed signature, so code reading the package's
        // signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201a2a003020102")};
    }

    @Test
    public void newerVersionOffersDownloadAndRefreshChecksAgain() throws Exception {
        // 5.10 must rank above the 5.5 published elsewhere, so versions are compared part by part,
        // not as decimals.
        server.publishVersion("5.10");
        try {
            Intent v = next(buildActivity(SplashScreen.class).setup().get(), TestVersionActivity.class);
            TestVersionActivity t = buildActivity(TestVersionActivity.class, v).setup().get();
            assertTrue(shown(t, R.id.id_zone_dowload));
            click(t, R.id.id_telecharger);
            Intent d = shadowOf(t).getNextStartedActivity();
            // The download button opens a view Intent for the store page of the app's package.
            assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=bf.mfptps.econcoursbf",
                    d.getAction() + " " + d.getDataString());
            // Going back from the update screen opens a dialog instead of leaving.
            t.onBackPressed();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            server.publishVersion("10.0");
            // Clearing latestVersion makes a TestVersionActivity built without an Intent ask the
            // server again. The result arrives asynchronously, hence waitUntil.
            SplashScreen.latestVersion = "";
            TestVersionActivity checks = buildActivity(TestVersionActivity.class).setup().get();
            waitUntil(() -> shown(checks, R.id.id_zone_dowload));
            server.publishVersion("5.5");
            // homeData is cleared so the refresh can be seen to reload it. After the refresh it
            // must equal the first entry the server returns for "homeData".
            SplashScreen.homeData = null;
            click(t, R.id.id_actualiser);
            next(t, LoginActivity.class);
            assertEquals(new JSONArray(post("homeData")).get(0).toString(), SplashScreen.homeData.toString());
        } finally {
            server.publishVersion("5.5");
            // Static fields keep their values across tests in the same class loader, so they are
            // reset here.
            SplashScreen.latestVersion = SplashScreen.androidPackage = "";
        }
    }

    @Test
    public void unreachableServerTakesItsAddressFromTheBackupAndGoesOn() {
        // The backup address points at port 1 on localhost, which is not reachable. Afterwards
        // serverUrlAlt must hold the test server's base URL, and the flow still reaches login.
        AppHelper.serverUrlAlt = "http://127.0.0.1:1/";
        Intent v = next(buildActivity(SplashScreen.class).setup().get(), TestVersionActivity.class);
        assertEquals(server.baseUrl(), AppHelper.serverUrlAlt);
        next(buildActivity(TestVersionActivity.class, v).setup().get(), LoginActivity.class);
    }

    @Test
    public void loginOpensHomeAndStoresAccount() throws Exception {
        newAccount("70100001", "secret1", "B1000001");
        LoginActivity l = login(null, "70100001", "secret1");
        next(l, Home.class);
        // After login, the account is stored as JSON under the KEY_INFO_USER preference.
        assertEquals("70100001", new JSONObject(AppHelper.getPreference(l, "KEY_INFO_USER")).getString("tel"));
    }

    @Test
    public void loginWelcomesFirstStartAndRefusesMissingOrWrongCredentials() throws Exception {
        newAccount("70100002", "secret2", "B1000002");
        LoginActivity l = buildActivity(LoginActivity.class).setup().get();
        // A first start shows a welcome dialog, and its positive button leads to sign-up.
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(l, InscriptionActivity.class);
        // Each case leaves one field empty or blank. The welcome dialog staying the latest one
        // shows that no new dialog was opened.
        String[][] cases = {{"", "secret2", "Veuillez renseigner le numéro de téléphone"},
                {"70100002", " ", "Veuillez renseigner le mot de passe"}};
        for (String[] c : cases) {
            type(l, R.id.id_login, c[0]);
            enter(l, R.id.id_pass, c[1], R.id.id_connexion);
            assertEquals(c[2], text(l, R.id.id_info));
            assertSame(welcome, ShadowDialog.getLatestDialog());
        }
        // A wrong password must show the failure text and start no activity.
        enter(l, R.id.id_pass, "wrong2", R.id.id_connexion);
        waitUntil(() -> text(l, R.id.id_info).startsWith("Echec : Login ou mot de passe!"));
        assertNull(shadowOf(l).getNextStartedActivity());
        // Robolectric now makes starting an Intent that no activity handles fail, so the privacy
        // link falls back to its toast.
        shadowOf(app).checkActivities(true);
        click(l, R.id.id_privacy);
        assertEquals("Politique de confidentialité indisponible", getTextOfLatestToast());
    }

    @Test
    public void createAccountWithSmsCodeThenLogsIn() throws Exception {
        InscriptionActivity a = buildActivity(InscriptionActivity.class).setup().get();
        fillForm(a, "70100003", "B1000003");
        click(a, R.id.id_insc_btn_valider);
        // The code SMS is read from the server's sent messages and delivered as an SMS Retriever
        // success broadcast. The app must then fill in the four-digit code that appears between
        // spaces in it.
        waitUntil(() -> smsTo("70100003") != null);
        String sms = smsTo("70100003");
        app.sendBroadcast(retrieved(CommonStatusCodes.SUCCESS, sms));
        idle();
        String code = text(a, R.id.id_ins_code_sms);
        assertTrue(code.matches("\\d{4}") && sms.contains(" " + code + " "));
        enter(a, R.id.id_ins_code_sms, "0000", R.id.id_insc_btn_valider_code);
        assertEquals("code non valide veuillez saisir un autre code", getTextOfLatestToast());
        enter(a, R.id.id_ins_code_sms, code, R.id.id_insc_btn_valider_code);
        logsIn(next(a, LoginActivity.class));
    }

    @Test
    public void createAccountOnTheDevicesOwnNumberNeedsNoSms() throws Exception {
        // The device's line number ends with the typed number. In that case sign-up goes straight
        // to login, and no SMS is sent.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        InscriptionActivity a = buildActivity(InscriptionActivity.class).setup().get();
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+22670100004");
        fillForm(a, "70100004", "B1000004");
        click(a, R.id.id_insc_btn_valider);
        logsIn(next(a, LoginActivity.class));
        assertNull(smsTo("70100004"));
    }

    @Test
    public void createAccountFormMarksWrongFields() {
        InscriptionActivity a = buildActivity(InscriptionActivity.class).setup().get();
        // Submitting the empty form marks these four fields with the error background.
        click(a, R.id.id_insc_btn_valider);
        for (int id : new int[] {R.id.id_insc_nom, R.id.id_insc_tel, R.id.id_form_num_cnib, R.id.id_sexe})
            assertEquals(R.drawable.bg_edit_error, shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
        // A CNIB starting with C is refused. Month position 4 with day 31 is refused, and secret4
        // does not match the secret3 that fillForm typed.
        fillForm(a, "70100009", "C1000009");
        select(a, R.id.id_mois, 4);
        select(a, R.id.id_jour, 31);
        enter(a, R.id.id_motDepasse2, "secret4", R.id.id_insc_btn_valider);
        assertTrue(ShadowToast.showedToast("Cnib non valide!"));
        assertEquals("Avril ne peut exceder 30 jours.", text(a, R.id.id_info_date));
        assertTrue(text(a, R.id.id_info_password).startsWith("Erreur de correspondance"));
        type(a, R.id.id_motDepasse1, "abc");
        enter(a, R.id.id_motDepasse2, "abc", R.id.id_insc_btn_valider);
        assertEquals("Mot de passe trôp court!", text(a, R.id.id_info_password));
        // After these errors the next section stays hidden, and no SMS reaches the number.
        assertFalse(shown(a, R.id.id_box_insc_suite));
        assertNull(smsTo("70100009"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        newAccount("70100005", "oldpass", "B1000005");
        LoginActivity l = buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.id_passOublier);
        ConfirmPhone c = buildActivity(ConfirmPhone.class, next(l, ConfirmPhone.class)).setup().get();
        enter(c, R.id.id_saisie_tel, "123", R.id.id_btn_valider_reinitialisation);
        // A three-digit number is refused locally. An unknown number is refused by the server, and
        // the message is matched exactly, including its double space.
        assertEquals("Teléphone non valide!", getTextOfLatestToast());
        enter(c, R.id.id_saisie_tel, "70999999", R.id.id_btn_valider_reinitialisation);
        waitUntil(() -> "Echec  ce compte n'existe pas".equals(getTextOfLatestToast()));
        enter(c, R.id.id_saisie_tel, "70100005", R.id.id_btn_valider_reinitialisation);
        ValiderCodeReset v = buildActivity(ValiderCodeReset.class, next(c, ValiderCodeReset.class)).setup().get();
        waitUntil(() -> smsTo("70100005") != null);
        app.sendBroadcast(retrieved(CommonStatusCodes.SUCCESS, smsTo("70100005")));
        idle();
        enter(v, R.id.id_ins_code_sms, "0000", R.id.id_insc_btn_valider_code);
        assertEquals("code non valide veuillez saisir un autre code", getTextOfLatestToast());
        // AppHelper.extractCode pulls the code out of the sent SMS text.
        enter(v, R.id.id_ins_code_sms, AppHelper.extractCode(smsTo("70100005")), R.id.id_insc_btn_valider_code);
        Reinitialise r = buildActivity(Reinitialise.class, next(v, Reinitialise.class)).setup().get();
        // The phone number is carried through to the reset screen.
        assertEquals("70100005", text(r, R.id.id_saisie_tel));
        type(r, R.id.id_saisie_password, "newpass");
        enter(r, R.id.id_saisie_confirm_passord, "newpas", R.id.id_btn_valider);
        assertTrue(text(r, R.id.label_info).startsWith("Erreur de correspondance"));
        enter(r, R.id.id_saisie_confirm_passord, "newpass", R.id.id_btn_valider);
        // The new password logs in, and the old one now fails.
        LoginActivity again = logsIn(next(r, LoginActivity.class));
        enter(again, R.id.id_pass, "oldpass", R.id.id_connexion);
        waitUntil(() -> text(again, R.id.id_info).startsWith("Echec : Login ou mot de passe!"));
    }

    @Test
    public void codeScreensReportTheSmsGatewaysFailure() {
        try {
            // The gateway failure is tried with both status 500 and status 200. Each must end with
            // the failure toast and with no progress dialog or validation info showing.
            // failSms(null, null) in finally clears the failure.
            for (int status : new int[] {500, 200}) {
                server.failSms(status, "false");
                ShadowToast.reset();
                InscriptionActivity a = buildActivity(InscriptionActivity.class).setup().get();
                fillForm(a, "70100010", "B1000010");
                click(a, R.id.id_insc_btn_valider);
                waitUntil(() -> "Echec Veuillez réessayer".equals(getTextOfLatestToast()));
                assertFalse(a.progressDialog.isShowing() || shown(a, R.id.id_insc_infoValidation));
            }
            ShadowToast.reset();
            // This screen requests the SMS on start, so the failure toast appears without any
            // click.
            ValiderCodeReset v = buildActivity(ValiderCodeReset.class, new Intent(app, ValiderCodeReset.class).putExtra("tel", "70100010")).setup().get();
            waitUntil(() -> "Echec Veuillez réessayer".equals(getTextOfLatestToast()));
            assertFalse(v.progressDialog.isShowing());
        } finally {
            server.failSms(null, null);
        }
    }

    @Test
    public void editProfileSendsChangeToServer() throws Exception {
        newAccount("70100006", "secret6", "B1000006");
        Home h = home("70100006", "secret6");
        String id = new JSONObject(AppHelper.getPreference(h, "KEY_INFO_USER")).getString("idCandidat");
        // The account is enrolled in a contest before the profile screen opens. The reclamation
        // flag on homeData is also set to "false".
        post("validerInscription", "id_candidat", id, "id_concours", "102", "id_centre", "1", "id_niveau", "2", "e_pay_choix", "ARZEKA");
        SplashScreen.homeData.put("reclamation", "false");
        click(h, R.id.btnprofil);
        EditProfil e = buildActivity(EditProfil.class, next(h, EditProfil.class)).setup().get();
        // The CNIB field becoming enabled shows that the profile has finished loading.
        waitUntil(() -> e.findViewById(R.id.id_profil_cnib).isEnabled());
        assertEquals("70100006", text(e, R.id.id_profil_tel));
        assertEquals("TRAORE", text(e, R.id.id_profil_nom));
        type(e, R.id.id_profil_mail, "awa@example.com");
        enter(e, R.id.id_profil_lieu_naissance, "Bobo", R.id.id_btn_profil_enreg);
        next(e, LoginActivity.class);
        // The server copy shows the new email and the birthplace in upper case.
        JSONObject c = new JSONArray(post("testLogin", "login", "70100006")).getJSONObject(0);
        assertEquals("awa@example.com", c.getString("email"));
        assertEquals("BOBO", c.getString("lieuNaissance"));
        assertEquals(Constants.Titles.MADEMOISELLE, c.getString("civilite"));
    }

    @Test
    public void logoutForgetsAccountAndShowsLogin() throws Exception {
        newAccount("70100007", "secret7", "B1000007");
        Home h = home("70100007", "secret7");
        h.findViewById(R.id.btndeconnexion).performClick();
        // Logout stores "0" for the account. The login screen then starts nothing by itself.
        assertEquals("0", AppHelper.getPreference(h, "KEY_INFO_USER"));
        LoginActivity l = buildActivity(LoginActivity.class, next(h, LoginActivity.class)).setup().get();
        idle();
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void smsRetrieverReceiverHandsEachStatusToItsCallback() {
        List<String> got = new ArrayList<>();
        SMSReceiver r = new SMSReceiver();
        r.setCallback(new SMSReceiver.SmsCallback() {
            public void onReceived(String code) { got.add(code); }
            public void onTimeout() { got.add("timeout"); }
            public void onError(String error) { got.add(error); }
        });
        // These are CommonStatusCodes SUCCESS, TIMEOUT, API_NOT_CONNECTED, NETWORK_ERROR and
        // ERROR. Success passes the whole message on, and each other status calls its own
        // callback.
        for (int s : new int[] {0, 15, 17, 7, 13}) r.onReceive(app, retrieved(s, "<#> code 1234"));
        assertEquals(List.of("<#> code 1234", "timeout", "API NOT CONNECTED", "NETWORK ERROR", "SOME THING WENT WRONG"), got);
    }

    @Test
    public void paymentSmsFrom3388IsTakenOnlyWhileAPaymentWaits() throws Exception {
        try {
            // A message from 3388 is ignored while isDemoMode is false, and a message from another
            // sender is ignored even when it is true. With both conditions met, offline mode is
            // set and the whole text is stored in codeKey.
            sms("3388", "Paiement recu");
            assertFalse(Constants.isOfflineMode);
            Constants.isDemoMode = true;
            sms("70000000", "Autre message");
            assertFalse(Constants.isOfflineMode);
            sms("3388", "Paiement recu, code EC12345678");
            assertTrue(Constants.isOfflineMode);
            assertEquals("Paiement recu, code EC12345678", Constants.codeKey);
        } finally {
            Constants.isDemoMode = Constants.isOfflineMode = false;
            Constants.codeKey = "code";
        }
    }

    @Test
    public void smsScreensShowTheCodeAndOpen() throws Exception {
        // The payment text must be shown in full, while the plain greeting leaves the field empty.
        String[] texts = {"Paiement recu, votre code est 4321", "Bonjour"};
        for (String t : texts) {
            Bundle sms = new Bundle();
            sms.putSerializable("pdus", new byte[][] {pdu("3388", t)});
            Activity s = buildActivity(SaisieCode.class, new Intent(app, SaisieCode.class).putExtra("monSms", sms)).setup().get();
            assertEquals(t == texts[0] ? t : "", text(s, R.id.id_code));
        }
        Activity n = buildActivity(NewMotDepasseActivity.class).setup().get();
        // The screen's content view must hold exactly one child.
        assertEquals(1, ((android.view.ViewGroup) n.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Checks the class of the next started activity and returns its Intent, so the caller can
     * build that screen.
     */
    static Intent next(Activity a, Class<?> type) {
        Intent i = nextStarted(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static LoginActivity logsIn(Intent toLogin) {
        LoginActivity l = buildActivity(LoginActivity.class, toLogin).setup().get();
        next(l, Home.class);
        return l;
    }

    static LoginActivity login(Intent toLogin, String tel, String password) {
        LoginActivity l = buildActivity(LoginActivity.class, toLogin).setup().get();
        type(l, R.id.id_login, tel);
        enter(l, R.id.id_pass, password, R.id.id_connexion);
        return l;
    }

    /**
     * Splash leads to login; the given credentials are entered there, and the Intent that login
     * starts builds Home.
     */
    static Home home(String tel, String password) {
        LoginActivity l = login(next(buildActivity(SplashScreen.class).setup().get(), LoginActivity.class), tel, password);
        return buildActivity(Home.class, next(l, Home.class)).setup().get();
    }

    void fillForm(Activity a, String tel, String cnib) {
        // Each pair is a spinner id and the position to select.
        int[][] spinners = {{R.id.id_sexe, 2}, {R.id.id_jour, 15}, {R.id.id_mois, 5}, {R.id.id_anne, 10},
                {R.id.id_profil_cnib_jour, 10}, {R.id.id_profil_cnib_mois, 1}, {R.id.id_profil_cnib_annee, 5}};
        for (int[] s : spinners) select(a, s[0], s[1]);
        int[] ids = {R.id.id_insc_nom, R.id.id_insc_prenom, R.id.id_insc_lieu_naiss, R.id.id_insc_pays_naiss,
                R.id.id_insc_tel, R.id.id_form_num_cnib, R.id.id_motDepasse1, R.id.id_motDepasse2};
        String[] texts = {"Ouedraogo", "Issa", "Koudougou", "Burkina Faso", tel, cnib, "secret3", "secret3"};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], texts[i]);
    }

    void newAccount(String tel, String password, String cnib) throws Exception {
        // Dates are sent as epoch milliseconds and the password as its md5. The reply must report
        // success.
        assertTrue(post("compte", "login", tel, "password", AppHelper.md5(password), "nom", "TRAORE", "prenom", "AWA",
                "sexe", "Feminin", "dateNaissance", "642772800000", "dateCnib", "1578657600000", "lieuNaissance", "OUAGADOUGOU",
                "paysNaissance", "BURKINA FASO", "cnib", cnib).contains("\"succes\":true"));
    }

    static String smsTo(String tel) {
        // Returns the first message the server recorded for this number, or null.
        return server.sentMessages().stream().filter(s -> tel.equals(s.telephone())).map(s -> s.message()).findFirst().orElse(null);
    }

    static Intent retrieved(int status, String message) {
        // Builds the SMS Retriever broadcast, with the status object and the message text as
        // extras.
        return new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(status))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
    }

    void sms(String from, String text) {
        // Delivers one PDU in 3gpp format. idle runs the receivers before the caller checks the
        // result.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new byte[][] {pdu(from, text)}));
        idle();
    }

    /** GSM SMS-DELIVER, no SMSC, UCS-2 text. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A zero-length SMSC field comes first. Then 0x04 marks an SMS-DELIVER with no more
        // messages waiting, followed by the sender's digit count and 0x81, an unknown-type number
        // in the telephone plan.
        o.writeBytes(new byte[] {0, 0x04, (byte) from.length(), (byte) 0x81});
        // Odd-length numbers get an F filler nibble. Each digit pair is swapped into one octet, so
        // "3388" becomes 0x33 0x88 and "70" becomes 0x07.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2)
            o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        byte[] body = text.getBytes(UTF_16BE);
        // These bytes are the protocol id 0, data coding 0x08 for UCS-2, seven timestamp octets
        // and the user data length in bytes. That length must fit in one octet, so texts are kept
        // short.
        o.writeBytes(new byte[] {0, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) body.length});
        o.writeBytes(body);
        return o.toByteArray();
    }

    /**
     * Runs the tasks queued on the main looper, so posted work and broadcasts finish before
     * assertions.
     */
    static void idle() { shadowOf(android.os.Looper.getMainLooper()).idle(); }

    /**
     * Idles after the click so the handlers it posts have run.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    static void enter(Activity a, int id, String s, int button) {
        type(a, id, s);
        click(a, button);
    }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Idles after selecting so the spinner's selection listener fires.
     */
    static void select(Activity a, int id, int position) { ((Spinner) a.findViewById(id)).setSelection(position); idle(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
