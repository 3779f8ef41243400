/*
 * Tests the home area of the app against the server: login leading to Home, Home's buttons and its
 * quick-info banner, the welcome page with its HTML and statistics, the contacts list, the
 * question list, and how these screens behave when the server can't be reached. Offline cases
 * point the alternate address at a closed loopback port, and the @After hook restores it, so one
 * test's offline state never reaches the next. Values the app keeps are read back from the "pref"
 * preferences file.
 */
package bf.synetor.www.synetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.synetor.AppHelper;
import bf.mfptps.econcoursbf.R;

public class HomeJobsTest extends AppTestBase {
    /**
     * Nothing listens on port 1 of loopback, so the app's connections there fail.
     */
    static final String OFFLINE = "http://127.0.0.1:1/";

    @After
    public void pointBackAtServer() { AppHelper.serverUrlAlt = server.baseUrl(); }

    @Test
    public void homeButtonsOpenTheirScreensAndQuickInfoFollowsItsFlag() throws Exception {
        // Creates the account through the service directly, with the password hashed by
        // AppHelper.md5. The login screen then signs in with the plain text, so the app must hash
        // it the same way.
        post("compte", "login", "76543201", "password", AppHelper.md5("motdepasse1"), "nom", "KABORE", "prenom", "ALI", "cnib", "B76543201");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login)).setText("76543201");
        ((EditText) login.findViewById(R.id.id_pass)).setText("motdepasse1");
        login.findViewById(R.id.id_connexion).performClick();
        Intent toHome = nextStarted(login);
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        // The signed-in user is kept as JSON under KEY_INFO_USER. Its tel field must equal the
        // login that was typed.
        assertEquals("76543201", new JSONObject(pref("KEY_INFO_USER")).getString("tel"));

        // Clearing the static value makes Home fetch the quick info again, instead of reusing one
        // held from an earlier test.
        SplashScreen.infoRapide = null;
        Home home = Robolectric.buildActivity(Home.class, toHome).setup().get();
        waitUntil(() -> shown(home, R.id.zoneinforapide));
        assertEquals("Session 2024 : les inscriptions sont ouvertes du 1er mars au 30 avril 2024.", text(home, R.id.inforapidetexte));
        int[] buttons = {R.id.btnacceuil, R.id.btninscription, R.id.btnquestion, R.id.btnprofil, R.id.btnrecipices, R.id.btnpaiement};
        Class<?>[] screens = {SynetorActivity.class, CategorieConcoursOuvert.class, QuestionReponseActivity.class, EditProfil.class,
                ListeInscriptionActivity.class, ListePaiementSmsActivity.class};
        // buttons and screens are parallel arrays: each click must start the screen at the same
        // index. For example, index 3 (btnprofil) must open EditProfil.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }

        server.setInfoRapideActif("N");
        try {
            SplashScreen.infoRapide = null;
            // With the banner off there is nothing to wait for on screen. The test therefore waits
            // until the AsyncTask pool has completed one more task than before, then idles the
            // looper so the task's result reaches the UI before it checks that the banner stays
            // hidden.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long done = pool.getCompletedTaskCount();
            Home quiet = Robolectric.buildActivity(Home.class, toHome).setup().get();
            waitUntil(() -> pool.getCompletedTaskCount() > done);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shown(quiet, R.id.zoneinforapide));
        } finally {
            // Restored in finally, so a failed assertion can't leave the flag off for later tests.
            server.setInfoRapideActif("O");
        }

        home.findViewById(R.id.btndeconnexion).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // pref gives "0" both when the key was reset to "0" and when it was removed, so either way
        // counts as logged out.
        assertEquals("0", pref("KEY_INFO_USER"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePageShowsHomeDataAndKeepsIt() throws Exception {
        SynetorActivity page = Robolectric.buildActivity(SynetorActivity.class).setup().get();
        // KEY_CONCTACT moving off the default "0" is taken as the sign that the home data has
        // loaded.
        waitUntil(() -> !"0".equals(pref("KEY_CONCTACT")));
        String html = loaded(page);
        assertTrue(html, html.contains("l'année 2024") && html.contains("<b>3 Concours</b>")
                && html.contains("du <b>01/03/2024 au 30/04/2024"));
        // The rendered HTML is also kept in preferences, which is what the offline test shows
        // again later.
        assertEquals(html, pref("ACCUEIL_STRING"));
        // Repeats the homeData call the app makes. Element 1 holds the counts, and element 2 holds
        // the contacts, which must equal what the app kept.
        JSONArray data = new JSONArray(post("homeData"));
        assertEquals("Inscriptions validées : " + data.getJSONObject(1).getString("nbValide"), text(page, R.id.id_stat_nb_inscription));
        assertEquals(data.getJSONArray(2).toString(), pref("KEY_CONCTACT"));
        assertFalse(shown(page, R.id.id_home_noconnexion));
    }

    @Test
    public void contactsStartAnEmailOrACall() {
        SynetorActivity page = Robolectric.buildActivity(SynetorActivity.class).setup().get();
        waitUntil(() -> !"0".equals(pref("KEY_CONCTACT")));
        page.findViewById(R.id.id_contact).performClick();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, nextStarted(page)).setup().get();
        ListView list = contacts.findViewById(R.id.id_list_view_mail);
        // Each row is built by the adapter with no recycled view, so the text read is exactly what
        // that position renders.
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = text(list.getAdapter().getView(i, null, list), R.id.id_mail_adresse);
        assertArrayEquals(new String[] {"econcours@fonction-publique.gov.bf", "support@fonction-publique.gov.bf", "80001111", "25301234"}, shown);

        // Row 1 is an email address. Tapping it must start a chooser that wraps a send intent
        // addressed to that row only.
        tap(list, 1);
        Intent chooser = nextStarted(contacts);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@fonction-publique.gov.bf"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Row 2 is a phone number. Without CALL_PHONE the activity first asks for the permission,
        // and Robolectric records that request as a REQUEST_PERMISSIONS intent.
        tap(list, 2);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(contacts).getAction());
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(contacts).getLastRequestedPermission().requestedPermissions);
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting the permission and then calling onRequestPermissionsResult by hand replays the
        // user's answer. With request code 1, the call to the second number must follow.
        contacts.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertCall("tel:80001111", nextStarted(contacts));
        // With the permission now held, row 3 calls straight away without asking again.
        tap(list, 3);
        assertCall("tel:25301234", nextStarted(contacts));
    }

    @Test
    public void questionsShowTheirOwnAnswerInRecycledRows() throws Exception {
        QuestionReponseActivity faq = Robolectric.buildActivity(QuestionReponseActivity.class).setup().get();
        waitUntil(() -> faq.listView.getAdapter() != null);
        JSONArray expected = new JSONArray(post("listeQuestionsReponses"));
        ListAdapter adapter = faq.listView.getAdapter();
        assertEquals(expected.length(), adapter.getCount());
        // Two views are built and then handed back as convertView in turn. Every row after the
        // first two is therefore drawn over a view that showed another question, and it must still
        // show its own question and answer.
        View[] rows = {adapter.getView(0, null, faq.listView), adapter.getView(1, null, faq.listView)};
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            View row = adapter.getView(pos, rows[pos % 2], faq.listView);
            JSONObject qa = expected.getJSONObject(pos);
            assertEquals(qa.getString("question"), text(row, R.id.idquestion));
            // The row is compared with the answer as Html.fromHtml renders it in compact mode, not
            // with the raw text from the service.
            assertEquals(Html.fromHtml(qa.getString("reponse"), Html.FROM_HTML_MODE_COMPACT).toString(), text(row, R.id.idreponse));
        }
        assertFalse(shown(faq, R.id.id_qr_noconnexion));
    }

    @Test
    public void withoutServerScreensSayItShowWhatWasKeptAndRefreshReloads() {
        // First phase: no server and nothing kept. The page must show the no-connection label and
        // a toast, and must load no HTML into the WebView at all.
        AppHelper.serverUrlAlt = OFFLINE;
        SynetorActivity page = Robolectric.buildActivity(SynetorActivity.class).setup().get();
        waitUntil(() -> shown(page, R.id.id_home_noconnexion));
        assertEquals("Echec: impossible d'etablir une connexion avec les serveurs de e-Concours", ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.labelNoConnexion), text(page, R.id.id_texte_no_connexion));
        assertNull(shadowOf((WebView) page.findViewById(R.id.webViewAccueil)).getLastLoadData());
        QuestionReponseActivity noFaq = Robolectric.buildActivity(QuestionReponseActivity.class).setup().get();
        waitUntil(() -> shown(noFaq, R.id.id_qr_noconnexion));
        assertNull(noFaq.listView.getAdapter());

        // Second phase: the server is back. The refresh buttons must reload both screens, and the
        // page's HTML must be kept in preferences.
        AppHelper.serverUrlAlt = server.baseUrl();
        page.findViewById(R.id.id_home_refresh).performClick();
        waitUntil(() -> !shown(page, R.id.id_home_noconnexion));
        assertTrue(text(page, R.id.id_stat_nb_inscription).matches("Inscriptions validées : \\d+"));
        String kept = pref("ACCUEIL_STRING");
        assertEquals(kept, loaded(page));
        noFaq.findViewById(R.id.id_qr_refresh).performClick();
        waitUntil(() -> noFaq.listView.getAdapter() != null);

        // Third phase: offline again, with data kept. The refresh dialog closing marks the end of
        // the failed reload. New screens must then show the kept HTML with the cached-data label,
        // and the same number of questions as before.
        AppHelper.serverUrlAlt = OFFLINE;
        noFaq.findViewById(R.id.id_qr_refresh).performClick();
        Dialog refreshing = ShadowDialog.getLatestDialog();
        waitUntil(() -> !refreshing.isShowing());
        SynetorActivity again = Robolectric.buildActivity(SynetorActivity.class).setup().get();
        waitUntil(() -> shown(again, R.id.id_home_noconnexion));
        assertEquals(kept, loaded(again));
        assertEquals(again.getString(R.string.labelNoConnexionInfosCache), text(again, R.id.id_texte_no_connexion));
        QuestionReponseActivity keptFaq = Robolectric.buildActivity(QuestionReponseActivity.class).setup().get();
        waitUntil(() -> keptFaq.listView.getAdapter() != null);
        assertEquals(noFaq.listView.getAdapter().getCount(), keptFaq.listView.getAdapter().getCount());
        assertFalse(shown(keptFaq, R.id.id_qr_noconnexion));
    }

    static void tap(ListView list, int pos) {
        // Passes the row view, position and id so the list's item-click listener runs as if the
        // row were tapped. Idling then runs whatever the listener posted.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertCall(String tel, Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
    }

    static String loaded(SynetorActivity page) {
        // Gives the data the WebView shadow recorded as last loaded. If nothing was loaded,
        // getLastLoadData is null and reading .data throws NullPointerException.
        return shadowOf((WebView) page.findViewById(R.id.webViewAccueil)).getLastLoadData().data;
    }

    /**
     * Searches from the decor view, so any view in the activity's window can be found.
     */
    static String text(Activity activity, int id) { return text(activity.getWindow().getDecorView(), id); }

    static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    static String pref(String key) {
        // Absent keys come back as "0", the same value the app writes on logout, so callers can't
        // tell the two apart.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getString(key, "0");
    }
}
