/*
 * Tests the path from open competitions to a paid registration: browsing categories and searching
 * competitions, the multi-step form and its checks, the summary, and the payment screen in each of
 * its modes. Each test makes an account with its own phone number, stores the login reply as the
 * signed-in user, and moves on by building each started intent into the next activity. Spinners
 * use real selection for the whole class, so choosing an item fires the listeners that refill
 * dependent spinners, such as the diploma days following month and year.
 */
package bf.synetor.www.synetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.function.Predicate;

import app.synetor.AppHelper;
import bf.mfptps.econcoursbf.R;
import bf.synetor.www.payement.Payement;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationJobsTest extends AppTestBase {
    static final String ATTACHES = "Recrutement direct de 50 attachés d'administration scolaire et universitaire";

    @Before
    public void spinnersSelectAsOnAPhone() {
        // Makes Robolectric's spinners deliver selection callbacks as a device would. The property
        // is cleared after each test, so other classes keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void browseCategoriesSearchAndOpenCompetition() {
        CategorieConcoursOuvert cats = start(CategorieConcoursOuvert.class, new Intent());
        ListView list = cats.findViewById(R.id.id_listeConcours);
        // Three categories are expected. The click passes a null view because only the position is
        // used.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        // Searching for "infirm" must narrow the first category's two competitions to one, with id
        // 102.
        Intent cond = pick(next(cats, ConcoursOuverts.class), "infirm");
        assertEquals("102", cond.getStringExtra("idConcours"));
        // The chosen label is held in a static field of ConcoursOuverts.
        assertEquals("Recrutement direct de 120 infirmiers diplômés d'Etat", ConcoursOuverts.selectedLibelle);
        ConditionCandidature cc = start(ConditionCandidature.class, cond);
        assertEquals("102", next(cc, Formulaire.class).getStringExtra("idConcours"));
        // Refresh reloads the conditions, whose text must come from the server.
        cc.findViewById(R.id.id_home_refresh).performClick();
        waitUntil(() -> text(cc, R.id.id_conditions).contains("titulaire du BAC"));
        // Category 9 must end on the no-connection area. Category 3 must instead load an empty
        // list and keep that area hidden.
        ConcoursOuverts none = start(ConcoursOuverts.class, new Intent().putExtra("idCategorie", "9"));
        waitUntil(() -> shown(none, R.id.id_home_noconnexion));
        ConcoursOuverts empty = start(ConcoursOuverts.class, new Intent().putExtra("idCategorie", "3"));
        ListView emptyList = empty.findViewById(R.id.id_listeConcoursActif);
        waitUntil(() -> emptyList.getAdapter() != null);
        assertTrue(emptyList.getAdapter().isEmpty() && !shown(empty, R.id.id_home_noconnexion));
        ConcoursOuverts left;
        synchronized (server) { // left while its list is loading: the system removes its windows
            left = Robolectric.buildActivity(ConcoursOuverts.class, new Intent().putExtra("idCategorie", "1")).setup().pause().stop().destroy().get();
            WindowManagerGlobal.getInstance().closeAll(left.getWindow().getAttributes().token, "ConcoursOuverts", "Activity");
        }
        // The load started before the activity was destroyed must still finish and set the list's
        // adapter.
        waitUntil(() -> ((ListView) left.findViewById(R.id.id_listeConcoursActif)).getAdapter() != null);
        // With the alternate address offline, both the category and competition screens must show
        // the no-connection area. The base class sets the address again before the next test.
        AppHelper.serverUrlAlt = HomeJobsTest.OFFLINE;
        CategorieConcoursOuvert noCats = start(CategorieConcoursOuvert.class, new Intent());
        ConcoursOuverts noList = start(ConcoursOuverts.class, new Intent().putExtra("idCategorie", "1"));
        waitUntil(() -> shown(noCats, R.id.id_home_noconnexion) && shown(noList, R.id.id_home_noconnexion));
    }

    @Test
    public void formFilledFromAccountGoesToSummaryWithChosenLevel() throws Exception {
        // The form's identity fields must be filled from the stored account, and the picked
        // competition's label must be shown.
        account("70900001");
        Formulaire f = openForm();
        assertEquals("OUEDRAOGO", text(f, R.id.id_form_nom));
        assertEquals("B70900001", text(f, R.id.id_form_cnib2));
        assertEquals(ATTACHES, text(f, R.id.id_form_concours));
        fill(f);
        // Validated form data is saved as JSON under info_form. Choosing "Master" must be sent as
        // id_niveau "4".
        JSONObject saved = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getString("info_form", "{}"));
        assertEquals("4", saved.getString("id_niveau"));
        assertEquals(ATTACHES, saved.getString("lb_concours"));
        Recapitulatif r = start(Recapitulatif.class, next(f, Recapitulatif.class));
        assertEquals(ATTACHES, text(r, R.id.id_recap_concours));
        assertEquals("Master", text(r, R.id.id_recap_niveau));
        assertEquals("BOBO-DIOULASSO", text(r, R.id.id_recap_centre));
        // The birth date, stored in milliseconds, must be shown in day/month/year form.
        assertEquals("15/06/1995", text(r, R.id.id_recap_date_naissance));
        assertEquals("Licence en droit", text(r, R.id.id_recap_intitule));
        r.findViewById(R.id.id_btn_recap_suiv).performClick();
        next(r, Payement.class);
        // Stores the user with both dates set to JSON null, then opens the form again. It must
        // still load and fill the card field.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("KEY_INFO_USER",
                user().put("dateNaissance", JSONObject.NULL).put("dateCnib", JSONObject.NULL).toString()).commit();
        Formulaire undated = start(Formulaire.class, f.getIntent());
        assertEquals("B70900001", text(undated, R.id.id_form_cnib2));
    }

    @Test
    public void formStepsCheckTheirFields() throws Exception {
        account("70900002");
        Formulaire f = openForm();
        // The first step refuses to move on until a centre is chosen, and the contacts box stays
        // hidden.
        clickToast(f, R.id.id_btn_nav_dp_suiv, "Champ(s) obligatoire(s) non renseigné(s)!!");
        assertFalse(shown(f, R.id.id_box_cp));
        sel(f, R.id.id_form_centre, "OUAGADOUGOU");
        f.findViewById(R.id.id_btn_nav_dp_suiv).performClick();
        f.findViewById(R.id.id_btn_nav_contacts_prec).performClick();
        // The back button returns to the first step and hides the second progress marker.
        assertTrue(shown(f, R.id.id_box_dp) && !shown(f, R.id.id_box_cp) && !shown(f, R.id.id_layout_progress_2));
        f.findViewById(R.id.id_btn_nav_dp_suiv).performClick();
        assertTrue(shown(f, R.id.id_box_cp) && shown(f, R.id.id_layout_progress_2));
        type(f, R.id.id_form_mail, "Awa@Mail");
        clickToast(f, R.id.id_btn_nav_contacts_suiv, "Email non valide!");
        type(f, R.id.id_form_mail, "awa@mail.bf");
        type(f, R.id.id_form_tel2, "123");
        clickToast(f, R.id.id_btn_nav_contacts_suiv, "Teléphone secondaire non valide!");
        type(f, R.id.id_form_tel2, "");
        f.findViewById(R.id.id_btn_nav_contacts_suiv).performClick();
        // The retyped card number must match the account's: B70900009 against B70900002 gets one
        // message, and X1 gets another. The diploma step opens only after a match.
        type(f, R.id.id_form_cnib2, "B70900009");
        clickToast(f, R.id.id_btn_nav_cnib_suiv, "Les numéros Cnib saisi ne sont pas conformes!");
        type(f, R.id.id_form_cnib2, "X1");
        clickToast(f, R.id.id_btn_nav_cnib_suiv, "Cnib ressaisi non valide!");
        assertFalse(shown(f, R.id.id_box_diplome));
        type(f, R.id.id_form_cnib2, "B70900002");
        f.findViewById(R.id.id_btn_nav_cnib_suiv).performClick();
        assertTrue(shown(f, R.id.id_box_diplome) && shown(f, R.id.id_layout_progress_4));
        // The day spinner's items follow month and year. Asking for a day past the month's end
        // leaves the last valid day selected: 28 for February of a non-leap year, and 29 once the
        // year is a leap year.
        sel(f, R.id.id_form_diplome_annee, "2023");
        sel(f, R.id.id_form_diplome_mois, "Fevrier");
        sel(f, R.id.id_form_diplome_jour, "30");
        assertEquals("28", ((Spinner) f.findViewById(R.id.id_form_diplome_jour)).getSelectedItem());
        sel(f, R.id.id_form_diplome_annee, "2024");
        sel(f, R.id.id_form_diplome_jour, "31");
        assertEquals("29", ((Spinner) f.findViewById(R.id.id_form_diplome_jour)).getSelectedItem());
        // The diploma step is still incomplete, so it is refused with the required-fields toast.
        clickToast(f, R.id.id_btn_form_suiv, "Champ(s) obligatoire(s) non renseigné(s)!!");
        f.findViewById(R.id.id_btn_form_prec).performClick();
        assertTrue(shown(f, R.id.id_box_cnib) && !shown(f, R.id.id_box_diplome));
        // started drains every queued intent. None of them may be for the summary.
        assertEquals(null, started(f, to(Recapitulatif.class)));
    }

    @Test
    public void arzekaSavesRegistrationThenPaidPaymentEndsOnList() throws Exception {
        // pay runs the whole form for a fresh account and stops on the payment screen.
        Payement p = pay("70900003");
        sel(p, R.id.id_mode_payement, "ARZEKA");
        p.findViewById(R.id.id_btn_suivant_arzeka).performClick();
        WebView web = p.findViewById(R.id.id_webView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The WebView's URL carries the registration's order id in its order query parameter.
        String order = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("order");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Feeds the payment redirect to the WebView client by hand. Before payment it must show a
        // dialog asking to pay. After markPaid, the same redirect must end on the registrations
        // list and finish the screen.
        client.shouldOverrideUrlLoading(web, server.arzekaRedirect(order));
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Veuillez maintenant procéder au paiement pour valider votre inscription.", text(d.findViewById(android.R.id.message)));
        d.dismiss();
        server.markPaid(order);
        client.shouldOverrideUrlLoading(web, server.arzekaRedirect(order));
        next(p, ListeInscriptionActivity.class);
        assertTrue(p.isFinishing());
        // The saved registration must carry the chosen level, id 4, and etatInscription "4".
        JSONObject i = new JSONArray(post("inscriptionData", "idCandidat", user().getString("idCandidat"), "cnib", "B70900003")).getJSONObject(0);
        assertEquals("4", i.getString("idNiveau"));
        assertEquals("4", i.getString("etatInscription"));
    }

    @Test
    public void mobileAndSmsModesCheckInputsAndRefuseUnpaid() throws Exception {
        Payement p = pay("70900004");
        // Refresh reloads the payment modes, and five are expected before one is chosen.
        p.findViewById(R.id.id_home_refresh).performClick();
        waitUntil(() -> ((Spinner) p.findViewById(R.id.id_mode_payement)).getCount() == 5);
        sel(p, R.id.id_mode_payement, "MOOV MONEY");
        // A four-digit phone number is refused before any request is sent.
        type(p, R.id.id_saisie_tel_telmob, "7090");
        clickToast(p, R.id.id_btn_suivant_telmob, "Veuillez renseignez le bon numéro de téléphone");
        type(p, R.id.id_saisie_tel_telmob, "70900005");
        p.findViewById(R.id.id_btn_suivant_telmob).performClick();
        // Progress dialogs are also AlertDialogs, so the wait skips them to reach the dialog with
        // the server's reply.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dial).getMessage().toString().startsWith("Aucun paiement Moov Money reçu du 70900005"));
        dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts a dial intent. The "#" in the dialled code appears as %23
        // in the tel URI.
        Intent call = await(p, i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:*555*6%23", call.getDataString());
        // Validating without payment repeats the server's refusal as a toast.
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Aucun paiement Moov Money reçu du 70900005");
        sel(p, R.id.id_mode_payement, "ORANGE MONEY");
        // A five-digit code is refused, and 90900006 is refused locally. The six-digit code with
        // 70900006 reaches the server, which answers that no payment arrived.
        type(p, R.id.id_saisie_code_otp, "12345");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Code non valide!");
        type(p, R.id.id_saisie_code_otp, "123456");
        type(p, R.id.id_saisie_tel_otp, "90900006");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Teléphone  non valide!");
        type(p, R.id.id_saisie_tel_otp, "70900006");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Aucun paiement Orange Money reçu du 70900006");
        sel(p, R.id.id_mode_payement, "SMS");
        // EC123 is refused for its length. EC00000001 reaches the server, which doesn't know it.
        type(p, R.id.id_saisie_code_inscription, "EC123");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Code non valide!");
        type(p, R.id.id_saisie_code_inscription, "EC00000001");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Code de paiement EC00000001 inconnu ou non payé");
        sel(p, R.id.id_mode_payement, "ORANGE MONEY");
        // Once the phone is marked paid, the same mobile-money validation succeeds and leads to
        // the list.
        server.markPaid("70900006");
        clickToast(p, R.id.id_btn_valider_inscrip_code, "Inscription effectuée avec succès");
        next(p, ListeInscriptionActivity.class);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void account(String tel) throws Exception {
        post("compte", "login", tel, "password", "pw" + tel, "nom", "OUEDRAOGO", "prenom", "Awa", "sexe", "Masculin",
                "dateNaissance", "803217600000", "lieuNaissance", "Ouagadougou", "paysNaissance", "Burkina Faso",
                "cnib", "B" + tel, "dateCnib", "1583841600000");
        // The whole first object of the connecter reply is kept as the signed-in user.
        String user = new JSONArray(post("connecter", "login", tel, "password", "pw" + tel)).getJSONObject(0).toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("KEY_INFO_USER", user).commit();
    }

    static JSONObject user() throws Exception {
        return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getString("KEY_INFO_USER", "{}"));
    }

    /**
     * Opens the competition list for the given intent, waits for exactly two entries, and filters
     * with the search text down to one. It then clicks that entry and returns the intent for
     * ConditionCandidature.
     */
    static Intent pick(Intent toList, String query) {
        ConcoursOuverts co = start(ConcoursOuverts.class, toList);
        ListView list = co.findViewById(R.id.id_listeConcoursActif);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((SearchView) co.findViewById(R.id.id_search_in_list)).setQuery(query, false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return next(co, ConditionCandidature.class);
    }

    static Formulaire openForm() {
        // Category 1, filtered by "attach", gives the competition whose label is ATTACHES.
        ConditionCandidature cc = start(ConditionCandidature.class, pick(new Intent().putExtra("idCategorie", "1"), "attach"));
        return start(Formulaire.class, next(cc, Formulaire.class));
    }

    /**
     * Walks the four form steps in order with valid values and submits the last one. The card
     * number keeps its prefilled value, so the card step passes as it is.
     */
    static void fill(Formulaire f) {
        sel(f, R.id.id_form_centre, "BOBO-DIOULASSO");
        sel(f, R.id.id_form_domaine, "Droit");
        f.findViewById(R.id.id_btn_nav_dp_suiv).performClick();
        type(f, R.id.id_form_mail, "awa@mail.bf");
        f.findViewById(R.id.id_btn_nav_contacts_suiv).performClick();
        f.findViewById(R.id.id_btn_nav_cnib_suiv).performClick();
        type(f, R.id.id_form_etablissement, "Université Joseph Ki-Zerbo");
        type(f, R.id.id_form_intitule_diplome, "Licence en droit");
        sel(f, R.id.id_form_diplome_jour, "20");
        sel(f, R.id.id_form_diplome_mois, "Juillet");
        sel(f, R.id.id_form_diplome_annee, "2018");
        sel(f, R.id.id_form_niveau, "Master");
        f.findViewById(R.id.id_btn_form_suiv).performClick();
    }

    static Payement pay(String tel) throws Exception {
        account(tel);
        Formulaire f = openForm();
        fill(f);
        Recapitulatif r = start(Recapitulatif.class, next(f, Recapitulatif.class));
        r.findViewById(R.id.id_btn_recap_suiv).performClick();
        return start(Payement.class, next(r, Payement.class));
    }

    static Intent started(Activity a, Predicate<Intent> which) {
        // getNextStartedActivity removes each intent it returns, so intents that don't match are
        // dropped. The loop returns null once the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (which.test(i)) return i;
        return null;
    }

    static Intent next(Activity a, Class<?> type) {
        return await(a, to(type));
    }

    static Intent await(Activity a, Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        // Polls started until a match appears. Any other intents pulled while waiting are lost.
        waitUntil(() -> (found[0] = started(a, which)) != null);
        return found[0];
    }

    static Predicate<Intent> to(Class<?> type) {
        // Intents without a component, such as dial or permission requests, never match.
        return i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
    }

    static void sel(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        // Selects the last position whose text equals item, and changes nothing if none matches.
        // The 100 ms idle lets the selection callbacks, and whatever they post, run.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void clickToast(Activity a, int id, String expected) {
        // Clearing earlier toasts first means a toast left from a previous step can't satisfy the
        // wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitUntil(() -> expected.equals(toast()));
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A toast with a custom view is read from that view's R.id.text. A plain toast is read
        // through ShadowToast.
        return t.getView() != null ? text(t.getView().findViewById(R.id.text)) : ShadowToast.getTextOfLatestToast();
    }
}
