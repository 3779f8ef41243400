/*
 * Runs a four-step application form for the contest picked on the ConcoursOuverts screen. The
 * steps are birth details with the centre choice, then contacts, then the CNIB identity card, then
 * the diploma, and only one is shown at a time by toggling the visibility of layout boxes.
 * onCreate finds the views and fills the spinners from the static lists that ConcoursOuverts
 * exposes and from year ranges; it then locks the identity fields and prefills them from the user
 * record stored under the KEY_INFO_USER preference. Three spinner listeners keep each date's
 * February day consistent with its month and year, and a fourth copies the centre, domain and
 * level picks into fields by index. The navigation listener checks each step before moving on; at
 * the last step it hands every value to Recapitulatif as intent extras and saves the same values
 * as JSON under the info_form preference.
 */
package bf.synetor.www.synetor;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import bf.mfptps.econcoursbf.R;

import app.synetor.AppHelper;
import app.synetor.Constants;
import app.synetor.DateUtils;
import app.synetor.FormUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.AccountPicker;

/**
 * Form state lives in this activity's fields between steps, and nothing is written to preferences
 * until the last step succeeds.
 */
public class Formulaire extends AppCompatActivity {
    private Spinner sexeSpinner, naissanceJourSpinner, naissanceMoisSpinner, naissanceAnneeSpinner;
    /**
     * Built in onCreate and used twice: to fill the year spinners and, in loadUserInfo, to map a
     * stored year back to a spinner position. They must therefore exist before loadUserInfo runs.
     */
    private ArrayList<String> birthYears, cnibYears, diplomeYears;
    private Spinner cnibJourSpinner, cnibMoisSpinner, cnibAnneeSpinner;
    private Spinner diplomeJourSpinner, diplomeMoisSpinner, diplomeAnneeSpinner;
    private Spinner centreSpinner, domaineSpinner, niveauSpinner;

    /**
     * One marker per step. Moving forward makes the next marker VISIBLE and going back makes it
     * INVISIBLE, which keeps its space in the row.
     */
    private LinearLayout progressLayout1, progressLayout2, progressLayout3, progressLayout4;

    /**
     * Step one is infoConcoursBox plus dpBox, step two is cpBox, step three is cnibBox, and step
     * four is diplomeBox plus btnBox; each navigation case hides one step's boxes and shows
     * another's.
     */
    private LinearLayout infoConcoursBox, dpBox, cpBox, cnibBox, diplomeBox, btnBox;

    private Button btnDpPrec, btnDpSuiv;
    private Button btnContactsPrec, btnContactsSuiv;
    private Button btnCnibPrec, btnCnibSuiv;
    private Button btnFormPrec, btnFormSuiv;

    private TextView concoursLabel;
    private EditText nomEdit, prenomEdit, lieuNaissanceEdit, paysNaissanceEdit, tel1Edit, tel2Edit, mailEdit;
    private EditText cnibEdit, cnib2Edit, etablissementEdit, referenceEdit, intituleEdit;

    /**
     * idCandidat comes from the stored user record and concoursId from the launching intent. The
     * centre, domain and level pairs are written by centreDomaineListener. All of them are sent to
     * Recapitulatif unchanged.
     */
    String idCandidat, concoursId, centreId, centreLabel, domaineId, domaineLabel, niveauId, niveauLabel;
    /**
     * Each date is built from its three spinners only when its own step is passed forward; if the
     * parse throws, the field keeps its previous value, which is null on a first pass.
     */
    Date dateNaissance, dateCnib, dateDiplome;
    private boolean initialized = false;

    /**
     * Shared by the centre, domain and level spinners, which it tells apart by view id. The
     * position indexes both the label list the adapter was built on and the parallel id list in
     * ConcoursOuverts, so the two lists of each pair must stay the same length and order.
     */
    AdapterView.OnItemSelectedListener centreDomaineListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            switch (adapterView.getId()) {
                case R.id.id_form_centre:
                    centreLabel = ConcoursOuverts.centreLabels.get(i);
                    centreId = ConcoursOuverts.centreIds.get(i);
                    break;
                case R.id.id_form_domaine:
                    domaineLabel = ConcoursOuverts.domaineLabels.get(i);
                    domaineId = ConcoursOuverts.domaineIds.get(i);
                    // Position 0 gives an empty label but keeps the id stored at index 0. When the
                    // domain list has one entry, onCreate hides the zone, the spinner stays on 0,
                    // and this blank label is what gets sent.
                    if (i == 0) domaineLabel = "";
                    break;
                case R.id.id_form_niveau:
                    niveauLabel = ConcoursOuverts.niveauLabels.get(i);
                    niveauId = ConcoursOuverts.niveauIds.get(i);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Attached to the birth day, month and year spinners, each change re-checks February against
     * the other two. Positions are used as the numbers themselves, with position 0 as the
     * placeholder, which is why a day position compares directly with the February day counts and
     * setSelection(n) picks day n.
     */
    AdapterView.OnItemSelectedListener naissanceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // si c'est le mois et si ca vaut fevrier et que l'au. est selectionnee(!=ZERO) et
            // que le jour est superieur a 28 je remets le mois de fevrier a 28 jrs
            if (adapterView.getId() == R.id.id_form_naissance_jour) {
                // The leap rule needs both February and a real year; with either one missing, the
                // day is left as chosen.
                if (naissanceMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                        naissanceAnneeSpinner.getSelectedItemPosition() != Constants.ZERO) {
                    // The limit is the February length of the chosen year. For example, day
                    // position FEBRUARY_DAYS + 1 is over the limit in a common year, but allowed
                    // in a leap year if LEAP_FEBRUARY_DAYS is at least that large.
                    if (adapterView.getSelectedItemPosition() > (DateUtils.isLeapYear(Integer.parseInt(naissanceAnneeSpinner.getSelectedItem().toString()))
                            ? Constants.LEAP_FEBRUARY_DAYS : Constants.FEBRUARY_DAYS)) {

                        // Position ZERO on the year spinner holds no year, which is why the check
                        // above guards this parse. In February, a day past the last one snaps back
                        // to the last day that February has in the chosen year.
                        if (!DateUtils.isLeapYear(Integer.parseInt(naissanceAnneeSpinner.getSelectedItem().toString()))) {
                            // Clamping to exactly the limit ends the loop: setSelection fires this
                            // listener again through the day branch, which now finds the day equal
                            // to the limit rather than above it and does nothing more.
                            naissanceJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + naissanceAnneeSpinner.getSelectedItem().toString()
                                    + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        } else {
                            naissanceJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + naissanceAnneeSpinner.getSelectedItem().toString()
                                    + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
            // A month change alone cannot know the year, so days above the leap limit are pulled
            // back to it first. The setSelection then re-enters through the day branch, which
            // applies the year: a day past both limits in a common year drops first to
            // LEAP_FEBRUARY_DAYS and then to FEBRUARY_DAYS.
            if (adapterView.getId() == R.id.id_form_naissance_mois) {
                if (adapterView.getSelectedItemPosition() == Constants.TWO) {
                    if (naissanceJourSpinner.getSelectedItemPosition() > Constants.LEAP_FEBRUARY_DAYS) {
                        Toast.makeText(getApplicationContext(), "Le Mois de  "+adapterView.getSelectedItem().toString()+
                                "  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG)
                                .show();
                        naissanceJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                    }
                }
            }
            // Only a common year matters here, and only with February and a day at or beyond the
            // leap limit. The >= (rather than >) catches the leap day itself, which a common year
            // lacks.
            if (adapterView.getId() == R.id.id_form_naissance_annee) {
                // The year text is parsed inside the try because the placeholder at position 0
                // holds no year; a NumberFormatException leaves the day unchanged.
                try {
                    if (!DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))) {
                        if (naissanceMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                                naissanceJourSpinner.getSelectedItemPosition() >= Constants.LEAP_FEBRUARY_DAYS) {
                            Toast.makeText(getApplicationContext(), "L'année "
                                    + adapterView.getSelectedItem().toString() + " n'est pas bissextile, " +
                                    "donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                            naissanceJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Applies the same three February checks as naissanceListener, with the same
     * clamp-and-re-enter behaviour, to the CNIB date spinners.
     */
    AdapterView.OnItemSelectedListener cnibListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            /// si c'est le mois et si ca vaut fevrier et que l'au. est selectionnee(!=ZERO) et
            // que le jour est superieur a 28 je remets le mois de fevrier a 28 jrs
            if (adapterView.getId() == R.id.id_form_cnib_jour) {
                // As with the birth date, the year must be a real one before it is parsed for the
                // leap test.
                if (cnibMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                        cnibAnneeSpinner.getSelectedItemPosition() != Constants.ZERO) {
                    if (adapterView.getSelectedItemPosition() > (DateUtils.isLeapYear(Integer.parseInt(cnibAnneeSpinner.getSelectedItem().toString()))
                            ? Constants.LEAP_FEBRUARY_DAYS : Constants.FEBRUARY_DAYS)) {

                        if (!DateUtils.isLeapYear(Integer.parseInt(cnibAnneeSpinner.getSelectedItem().toString()))) {
                            cnibJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + cnibAnneeSpinner.getSelectedItem().toString()
                                    + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        } else {
                            cnibJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + cnibAnneeSpinner.getSelectedItem().toString()
                                    + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
            if (adapterView.getId() == R.id.id_form_cnib_mois) {
                if (adapterView.getSelectedItemPosition() == Constants.TWO) {
                    if (cnibJourSpinner.getSelectedItemPosition() > Constants.LEAP_FEBRUARY_DAYS) {
                        Toast.makeText(getApplicationContext(), "Le Mois de  "+adapterView.getSelectedItem().toString()+
                                "  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG)
                                .show();
                        cnibJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                    }
                }
            }
            // A year change never moves the day upward; it only trims a February day in a common
            // year down to FEBRUARY_DAYS.
            if (adapterView.getId() == R.id.id_form_cnib_annee) {
                try {
                    if (!DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))) {
                        if (cnibMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                                cnibJourSpinner.getSelectedItemPosition() >= Constants.LEAP_FEBRUARY_DAYS) {
                            Toast.makeText(getApplicationContext(), "L'année "
                                    + adapterView.getSelectedItem().toString() + " n'est pas bissextile, " +
                                    "donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                            cnibJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Applies the same three February checks to the diploma date spinners, which onCreate leaves
     * enabled, so this is the one date the user picks by hand.
     */
    AdapterView.OnItemSelectedListener diplomeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            /// si c'est le mois et si ca vaut fevrier et que l'au. est selectionnee(!=ZERO) et
            // que le jour est superieur a 28 je remets le mois de fevrier a 28 jrs
            if (adapterView.getId() == R.id.id_form_diplome_jour) {
                if (diplomeMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                        diplomeAnneeSpinner.getSelectedItemPosition() != Constants.ZERO) {
                    // This date can be typed freely, so the day branch is where an out-of-range
                    // February day is most likely to be corrected.
                    if (adapterView.getSelectedItemPosition() > (DateUtils.isLeapYear(Integer.parseInt(diplomeAnneeSpinner.getSelectedItem().toString()))
                            ? Constants.LEAP_FEBRUARY_DAYS : Constants.FEBRUARY_DAYS)) {

                        if (!DateUtils.isLeapYear(Integer.parseInt(diplomeAnneeSpinner.getSelectedItem().toString()))) {
                            diplomeJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + diplomeAnneeSpinner.getSelectedItem().toString()
                                    + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        } else {
                            diplomeJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                            Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "
                                    + diplomeAnneeSpinner.getSelectedItem().toString()
                                    + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
            if (adapterView.getId() == R.id.id_form_diplome_mois) {
                if (adapterView.getSelectedItemPosition() == Constants.TWO) {
                    if (diplomeJourSpinner.getSelectedItemPosition() > Constants.LEAP_FEBRUARY_DAYS) {
                        Toast.makeText(getApplicationContext(), "Le Mois de  "+adapterView.getSelectedItem().toString()+
                                "  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG)
                                .show();
                        diplomeJourSpinner.setSelection(Constants.LEAP_FEBRUARY_DAYS);
                    }
                }
            }
            if (adapterView.getId() == R.id.id_form_diplome_annee) {
                try {
                    if (!DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))) {
                        if (diplomeMoisSpinner.getSelectedItemPosition() == Constants.TWO &&
                                diplomeJourSpinner.getSelectedItemPosition() >= Constants.LEAP_FEBRUARY_DAYS) {
                            Toast.makeText(getApplicationContext(), "L'année "
                                    + adapterView.getSelectedItem().toString() + " n'est pas bissextile, " +
                                    "donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                            diplomeJourSpinner.setSelection(Constants.FEBRUARY_DAYS);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Handles all eight navigation buttons, told apart by view id. A forward case runs its
     * validate method, which marks every bad field, then any format checks in order, stopping with
     * a toast at the first failure, and only then swaps the boxes. Back cases swap boxes without
     * any checks.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast toast;
            switch (view.getId()) {
                case R.id.id_btn_nav_dp_suiv:
                    if (validateNaissance()) {
                        //------- la date de naissance ---------------
                        try {
                            // The day position is passed as the day, and the month position minus
                            // one as the month, so month position 1 goes in as 0. Any exception is
                            // swallowed and leaves dateNaissance as it was.
                            int jour = naissanceJourSpinner.getSelectedItemPosition();
                            int mois = naissanceMoisSpinner.getSelectedItemPosition();
                            int annee = Integer.parseInt(naissanceAnneeSpinner.getSelectedItem().toString());
                            dateNaissance = DateUtils.makeDate(jour, (mois - 1), annee);

                        } catch (Exception e) {
                        }

                        // Focusing the e-mail field and calling setError with a null icon shows
                        // the editInfoEmail text beside it as the contacts step opens.
                        mailEdit.requestFocus();
                        mailEdit.setError(getResources().getString(R.string.editInfoEmail), null);
                        // With no prefilled e-mail, the Google account chooser is offered, and
                        // onActivityResult writes the chosen address into mailEdit.
                        if (FormUtils.isBlank(mailEdit.getText().toString())) {
                            pickGoogleAccount();
                        }

                        progressLayout2.setVisibility(View.VISIBLE);
                        infoConcoursBox.setVisibility(View.GONE);
                        dpBox.setVisibility(View.GONE);
                        cpBox.setVisibility(View.VISIBLE);

                    } else {
                        toast = Toast.makeText(getApplicationContext(), "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                // Going back from the first step closes this screen altogether.
                case R.id.id_btn_nav_dp_prec:
                    finish();
                    break;

                case R.id.id_btn_nav_contacts_suiv:
                    // Only the primary phone is required. The secondary phone and the e-mail are
                    // checked for format only when they are not blank. tel1Edit is disabled in
                    // onCreate, so what is checked here is the prefilled value.
                    if (validatePhone()) {
                        if (!AppHelper.validatePhoneField(tel1Edit, getResources())) {
                            toast = Toast.makeText(getApplicationContext(), "Teléphone primaire non valide!", Toast.LENGTH_LONG);
                            toast.show();
                        } else if (!FormUtils.isBlank(tel2Edit.getText().toString()) &&
                                !AppHelper.validatePhoneField(tel2Edit, getResources())) {
                            toast = Toast.makeText(getApplicationContext(), "Teléphone secondaire non valide!", Toast.LENGTH_LONG);
                            toast.show();

                        } else if ((!FormUtils.isBlank(mailEdit.getText().toString())) && (!AppHelper.validateEmailField(mailEdit, getResources()))) {
                            toast = Toast.makeText(getApplicationContext(), "Email non valide!", Toast.LENGTH_LONG);
                            toast.show();

                        } else {
                            mailEdit.setError(getResources().getString(R.string.editInfoEmail), null);
                            progressLayout3.setVisibility(View.VISIBLE);
                            cnibBox.setVisibility(View.VISIBLE);
                            cpBox.setVisibility(View.GONE);
                        }
                    } else {
                        toast = Toast.makeText(getApplicationContext(), "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                case R.id.id_btn_nav_contacts_prec:
                    // Going back hides the second marker with INVISIBLE and shows both boxes of
                    // step one again.
                    progressLayout2.setVisibility(View.INVISIBLE);
                    infoConcoursBox.setVisibility(View.VISIBLE);
                    dpBox.setVisibility(View.VISIBLE);
                    cpBox.setVisibility(View.GONE);

                    break;

                case R.id.id_btn_nav_cnib_suiv:
                    // Both CNIB entries must be present, pass AppHelper.validateIdentifier and be
                    // equal under case-sensitive String.equals. Both fields are disabled and
                    // filled with the same stored number, so they match unless that number is
                    // empty or fails the identifier check.
                    if (validateCnib()) {
                        if (!AppHelper.validateIdentifier(cnibEdit, getResources())) {
                            toast = Toast.makeText(getApplicationContext(), "Cnib non valide!", Toast.LENGTH_LONG);
                            toast.show();

                        } else if (!AppHelper.validateIdentifier(cnib2Edit, getResources())) {
                            toast = Toast.makeText(getApplicationContext(), "Cnib ressaisi non valide!", Toast.LENGTH_LONG);
                            toast.show();

                        } else if (!cnibEdit.getText().toString().equals(cnib2Edit.getText().toString())) {
                            // The error background stays on cnib2Edit until a later pass through
                            // this step succeeds and restores bg_edit.
                            cnib2Edit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
                            toast = Toast.makeText(getApplicationContext(), "Les numéros Cnib saisi ne sont pas conformes!", Toast.LENGTH_LONG);
                            toast.show();

                        } else {
                            cnib2Edit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));
                            try {
                                int jour = cnibJourSpinner.getSelectedItemPosition();
                                int mois = cnibMoisSpinner.getSelectedItemPosition();
                                int annee = Integer.parseInt(cnibAnneeSpinner.getSelectedItem().toString());
                                // Built the same way as the birth date: day position as the day,
                                // month position minus one as the month, and any exception
                                // swallowed.
                                dateCnib = DateUtils.makeDate(jour, (mois - 1), annee);

                            } catch (Exception e) {
                            }
                            progressLayout4.setVisibility(View.VISIBLE);
                            cnibBox.setVisibility(View.GONE);
                            diplomeBox.setVisibility(View.VISIBLE);
                            // Step four shows two boxes at once, the diploma fields and the final
                            // button row.
                            btnBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        toast = Toast.makeText(getApplicationContext(), "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                // Going back from the CNIB step reopens contacts and, as on the way forward from
                // step one, offers the account chooser again while the e-mail is blank.
                case R.id.id_btn_nav_cnib_prec:
                    mailEdit.requestFocus();
                    mailEdit.setError(getResources().getString(R.string.editInfoEmail), null);
                    if (FormUtils.isBlank(mailEdit.getText().toString())) {
                        pickGoogleAccount();
                    }
                    progressLayout3.setVisibility(View.INVISIBLE);
                    cpBox.setVisibility(View.VISIBLE);

                    cnibBox.setVisibility(View.GONE);

                    break;

                // Going back from the last step hides both boxes of step four and shows the CNIB
                // step again.
                case R.id.id_btn_form_prec:
                    progressLayout4.setVisibility(View.INVISIBLE);
                    diplomeBox.setVisibility(View.GONE);
                    btnBox.setVisibility(View.GONE);
                    cnibBox.setVisibility(View.VISIBLE);

                    break;

                case R.id.id_btn_form_suiv:
                    if (validateDiplome()) {

                        //------- la date d'obtention du diplome ---------------
                        try {
                            int jour = diplomeJourSpinner.getSelectedItemPosition();
                            int mois = diplomeMoisSpinner.getSelectedItemPosition();
                            int annee = Integer.parseInt(diplomeAnneeSpinner.getSelectedItem().toString());
                            // dateDiplome is set just before the extras are built; the birth and
                            // CNIB dates were set when their steps were passed.
                            dateDiplome = DateUtils.makeDate(jour, (mois - 1), annee);

                        } catch (Exception e) {
                        }

                        // Every value travels as a String extra. Each date is formatted at this
                        // point from whatever its field holds, including a value left over from an
                        // earlier pass.
                        Intent intent = new Intent(getApplicationContext(), Recapitulatif.class);
                        // Mirrors the extras with the same key names and also holds e_niveau, the
                        // level spinner's text; it is written to the info_form preference before
                        // Recapitulatif starts.
                        JSONObject jsonObject = new JSONObject();

                        intent.putExtra("id_candidat", idCandidat);

                        intent.putExtra("id_concours", concoursId);
                        // The contest label is read from the static ConcoursOuverts field at this
                        // moment, not from the intent that opened this screen.
                        intent.putExtra("lb_concours", ConcoursOuverts.selectedLibelle);

                        intent.putExtra("id_centre", centreId);
                        intent.putExtra("lb_centre", centreLabel);
                        intent.putExtra("id_domaine", domaineId);
                        intent.putExtra("lb_domaine", domaineLabel);
                        intent.putExtra("id_niveau", niveauId);
                        intent.putExtra("lb_niveau", niveauLabel);

                        intent.putExtra("e_nom", nomEdit.getText().toString());
                        intent.putExtra("e_prenom", prenomEdit.getText().toString());
                        // The birth and diploma dates go through formatDateHtml and the CNIB date
                        // through formatDate, so each arrives in the format its own helper
                        // produces.
                        intent.putExtra("e_date_naissance", DateUtils.formatDateHtml(dateNaissance));
                        intent.putExtra("e_lieu_naissance", lieuNaissanceEdit.getText().toString());
                        intent.putExtra("e_pays_naissance", paysNaissanceEdit.getText().toString());
                        intent.putExtra("e_tel1", tel1Edit.getText().toString());
                        intent.putExtra("e_tel2", tel2Edit.getText().toString());
                        // The sex value is the spinner's display text, as set in loadUserInfo by
                        // matching the stored initial.
                        intent.putExtra("e_sexe", sexeSpinner.getSelectedItem().toString());
                        intent.putExtra("e_e_mail", mailEdit.getText().toString());
                        intent.putExtra("e_cnib1", cnibEdit.getText().toString());
                        intent.putExtra("e_cnib2", cnib2Edit.getText().toString());
                        intent.putExtra("e_date_cnib", DateUtils.formatDate(dateCnib));
                        intent.putExtra("e_etablissement", etablissementEdit.getText().toString());
                        intent.putExtra("e_ref_diplome", referenceEdit.getText().toString());
                        intent.putExtra("e_date_diplome", DateUtils.formatDateHtml(dateDiplome));
                        intent.putExtra("e_intitule_diplome", intituleEdit.getText().toString());

                        try {

                            jsonObject.put("id_candidat", idCandidat);
                            jsonObject.put("id_concours", concoursId);
                            jsonObject.put("lb_concours", ConcoursOuverts.selectedLibelle);
                            jsonObject.put("id_centre", centreId);
                            jsonObject.put("lb_centre", centreLabel);
                            jsonObject.put("id_domaine", domaineId);
                            jsonObject.put("lb_domaine", domaineLabel);
                            jsonObject.put("id_niveau", niveauId);
                            jsonObject.put("lb_niveau", niveauLabel);
                            jsonObject.put("e_sexe", sexeSpinner.getSelectedItem().toString());
                            jsonObject.put("e_nom", nomEdit.getText().toString());
                            jsonObject.put("e_prenom", prenomEdit.getText().toString());
                            jsonObject.put("e_date_naissance", DateUtils.formatDateHtml(dateNaissance));
                            jsonObject.put("e_lieu_naissance", lieuNaissanceEdit.getText().toString());
                            jsonObject.put("e_pays_naissance", paysNaissanceEdit.getText().toString());
                            jsonObject.put("e_pays_naissance", paysNaissanceEdit.getText().toString());
                            jsonObject.put("e_tel1", tel1Edit.getText().toString());
                            jsonObject.put("e_tel2", tel2Edit.getText().toString());
                            jsonObject.put("e_e_mail", mailEdit.getText().toString());
                            jsonObject.put("e_cnib1", cnibEdit.getText().toString());
                            jsonObject.put("e_cnib2", cnib2Edit.getText().toString());
                            jsonObject.put("e_date_cnib", DateUtils.formatDate(dateCnib));
                            jsonObject.put("e_etablissement", etablissementEdit.getText().toString());
                            jsonObject.put("e_ref_diplome", referenceEdit.getText().toString());
                            jsonObject.put("e_date_diplome", DateUtils.formatDateHtml(dateDiplome));
                            jsonObject.put("e_niveau", niveauSpinner.getSelectedItem().toString());
                            jsonObject.put("e_intitule_diplome", niveauSpinner.getSelectedItem().toString());
                            // JSONObject.put replaces any earlier value under the same key, so the
                            // stored e_intitule_diplome is the typed diploma title and not the
                            // level text put just above. The repeated e_pays_naissance put
                            // likewise leaves a single entry.
                            jsonObject.put("e_intitule_diplome", intituleEdit.getText().toString());

                            // The whole form is saved as one JSON string, and each click of this
                            // button overwrites the previous save.
                            AppHelper.savePreference(getApplicationContext(), "info_form", jsonObject.toString());

                        } catch (JSONException e) {
                            // A JSONException skips the save, but the recap screen still starts
                            // with the intent extras.
                            e.printStackTrace();
                        }
                        startActivity(intent);

                    } else {
                        toast = Toast.makeText(getApplicationContext(), "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
            }
        }
    };

    // every field is checked so that each one can show its own error
    private boolean validateNaissance() {
        boolean valid = true;
        // The centre and sex spinners are checked in this step because the contest box belongs to
        // step one; the sex spinner is disabled, so this passes or fails on the prefilled choice.
        // The domain spinner is not validated anywhere.
        if (!AppHelper.validateSpinnerSelection(centreSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(sexeSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(naissanceJourSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(naissanceMoisSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(naissanceAnneeSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateRequiredText(nomEdit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateRequiredText(prenomEdit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateRequiredText(lieuNaissanceEdit, getResources())) {
            valid = false;
        }
        return valid;
    }

    /**
     * Reads the user record saved as JSON under KEY_INFO_USER and fills steps one to three. On a
     * missing key or text that is not JSON, it shows a toast and returns false; fields are written
     * one by one, so a failure partway leaves the earlier views filled.
     */
    private boolean loadUserInfo() {
        try {
            String data = AppHelper.getPreference(getApplicationContext(), "KEY_INFO_USER");
            JSONObject jsonObject = new JSONObject(data);
            // idCandidat is taken as is and goes to Recapitulatif unchanged at the last step.
            idCandidat = jsonObject.getString("idCandidat");

            String nom = jsonObject.getString("nom");
            // getString turns a JSON null into the text "null", so that text, in any letter case,
            // is mapped to an empty field.
            if (nom.equalsIgnoreCase("null")) nom = "";
            String prenom = jsonObject.getString("prenom");
            if (prenom.equalsIgnoreCase("null")) prenom = "";
            String email = jsonObject.getString("email");
            if (email.equalsIgnoreCase("null")) email = "";
            String tel = jsonObject.getString("tel");
            if (tel.equalsIgnoreCase("null")) tel = "";
            String telSecondaire = jsonObject.getString("telSecondaire");
            if (telSecondaire.equalsIgnoreCase("null")) telSecondaire = "";
            String numCnib = jsonObject.getString("numCnib");
            if (numCnib.equalsIgnoreCase("null")) numCnib = "";

            String lieuNaissance = jsonObject.getString("lieuNaissance");
            if (lieuNaissance.equalsIgnoreCase("null")) lieuNaissance = "";
            // optString returns an empty string for a missing key, so this is the only field that
            // may be absent without aborting the load.
            String paysNaissance = jsonObject.optString("paysNaissance");
            if (paysNaissance.equalsIgnoreCase("null")) paysNaissance = "";

            // No view is written until every text field above has been read, so a missing key
            // among them leaves the whole form empty.
            concoursLabel.setText(ConcoursOuverts.selectedLibelle);
            nomEdit.setText(nom);
            nomEdit.setActivated(false);
            prenomEdit.setText(prenom);
            // The stored sexe string is matched against the spinner items by
            // AppHelper.selectSpinnerByInitial; a JSONException here comes after the name fields
            // have been filled.
            AppHelper.selectSpinnerByInitial(sexeSpinner, jsonObject.getString("sexe"));

            // This local shadows the field; the field dateNaissance is only set when the first
            // step is passed. Dates are stored as epoch milliseconds in string form, or as the
            // text "null", which leaves the spinners on their placeholders.
            String dateNaissance = jsonObject.getString("dateNaissance");
            DateUtils.restoreSpinnerSelection(naissanceJourSpinner, naissanceMoisSpinner,
                    naissanceAnneeSpinner, birthYears, dateNaissance.equals("null") ? dateNaissance : DateUtils.formatDateHtml(new Date(Long.parseLong(dateNaissance))));
            String dateCnib = jsonObject.getString("dateCnib");
            // The CNIB date is restored the same way, against cnibYears.
            DateUtils.restoreSpinnerSelection(cnibJourSpinner, cnibMoisSpinner, cnibAnneeSpinner,
                    cnibYears, dateCnib.equals("null") ? dateCnib : DateUtils.formatDateHtml(new Date(Long.parseLong(dateCnib))));
            lieuNaissanceEdit.setText(lieuNaissance);
            paysNaissanceEdit.setText(paysNaissance);

            tel1Edit.setText(tel);
            tel2Edit.setText(telSecondaire);
            mailEdit.setText(email);

            // Writing the same stored number into both fields is what lets the equality check at
            // the CNIB step pass without any typing.
            cnibEdit.setText(numCnib);
            cnib2Edit.setText(numCnib);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Echec d'initialisation de certaines données", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Uses the same no-short-circuit pattern as validateNaissance, over the two CNIB entries and
     * the three CNIB date spinners.
     */
    private boolean validateCnib() {
        boolean valid = true;
        if (!AppHelper.validateRequiredText(cnibEdit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateRequiredText(cnib2Edit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(cnibJourSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(cnibMoisSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(cnibAnneeSpinner, getResources())) {
            valid = false;
        }

        return valid;
    }

    /**
     * Only presence is required here; format checks run afterwards in the contacts-step click
     * handler.
     */
    private boolean validatePhone() {
        boolean valid = true;
        if (!AppHelper.validateRequiredText(tel1Edit, getResources())) {
            valid = false;
        }
        return valid;
    }

    /**
     * Requires the institution, the diploma title, the full diploma date and a level; the
     * reference field is optional.
     */
    private boolean validateDiplome() {
        boolean valid = true;
        if (!AppHelper.validateRequiredText(etablissementEdit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateRequiredText(intituleEdit, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(diplomeJourSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(diplomeMoisSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(diplomeAnneeSpinner, getResources())) {
            valid = false;
        }
        if (!AppHelper.validateSpinnerSelection(niveauSpinner, getResources())) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one pickGoogleAccount uses. With RESULT_OK, the chosen account
        // name replaces the e-mail text; a cancelled chooser leaves the field untouched.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                mailEdit.setText(email);
            }
        }
    }

    /**
     * Order matters: the year lists come before the year spinners they fill, and every view and
     * adapter comes before loadUserInfo writes into them. The listeners read spinner fields that
     * are all assigned within this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulaire);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // With current year Y, birth years run from Y-40 to Y-18, in whatever order
        // FormUtils.yearRange returns them.
        int first = Calendar.getInstance().get(Calendar.YEAR) - 40;
        int last = Calendar.getInstance().get(Calendar.YEAR) - 18;
        birthYears = FormUtils.yearRange(first, last);

        // CNIB years cover Y-10 to Y, and diploma years Y-40 to Y.
        first = Calendar.getInstance().get(Calendar.YEAR) - 10;
        last = Calendar.getInstance().get(Calendar.YEAR) - 0;
        cnibYears = FormUtils.yearRange(first, last);

        first = Calendar.getInstance().get(Calendar.YEAR) - 40;
        last = Calendar.getInstance().get(Calendar.YEAR) - 0;
        diplomeYears = FormUtils.yearRange(first, last);

        etablissementEdit = (EditText) findViewById(R.id.id_form_etablissement);
        referenceEdit = (EditText) findViewById(R.id.id_form_reference);
        intituleEdit = (EditText) findViewById(R.id.id_form_intitule_diplome);

        cnibEdit = (EditText) findViewById(R.id.id_form_num_cnib);
        cnib2Edit = (EditText) findViewById(R.id.id_form_cnib2);

        tel1Edit = (EditText) findViewById(R.id.id_form_tel1);
        tel2Edit = (EditText) findViewById(R.id.id_form_tel2);
        mailEdit = (EditText) findViewById(R.id.id_form_mail);

        centreSpinner = (Spinner) findViewById(R.id.id_form_centre);
        domaineSpinner = (Spinner) findViewById(R.id.id_form_domaine);
        niveauSpinner = (Spinner) findViewById(R.id.id_form_niveau);

        concoursLabel = (TextView) findViewById(R.id.id_form_concours);
        nomEdit = (EditText) findViewById(R.id.id_form_nom);
        prenomEdit = (EditText) findViewById(R.id.id_form_prenom);
        lieuNaissanceEdit = (EditText) findViewById(R.id.id_form_lieu_naissance);
        paysNaissanceEdit = (EditText) findViewById(R.id.id_form_pays_naissance);

        // Fields prefilled from the stored record are disabled so they keep the stored values. The
        // secondary phone, the e-mail and the diploma fields stay editable.
        nomEdit.setEnabled(false);
        prenomEdit.setEnabled(false);
        lieuNaissanceEdit.setEnabled(false);
        paysNaissanceEdit.setEnabled(false);
        tel1Edit.setEnabled(false);

        cnibEdit.setEnabled(false);
        cnib2Edit.setEnabled(false);

        progressLayout1 = (LinearLayout) findViewById(R.id.id_layout_progress_1);
        progressLayout2 = (LinearLayout) findViewById(R.id.id_layout_progress_2);
        progressLayout3 = (LinearLayout) findViewById(R.id.id_layout_progress_3);
        progressLayout4 = (LinearLayout) findViewById(R.id.id_layout_progress_4);

        infoConcoursBox = (LinearLayout) findViewById(R.id.id_box_info_concours);
        dpBox = (LinearLayout) findViewById(R.id.id_box_dp);
        cpBox = (LinearLayout) findViewById(R.id.id_box_cp);
        cnibBox = (LinearLayout) findViewById(R.id.id_box_cnib);
        diplomeBox = (LinearLayout) findViewById(R.id.id_box_diplome);
        btnBox = (LinearLayout) findViewById(R.id.id_box_btn);

        // The centre, domain and level adapters wrap the ConcoursOuverts label lists directly, so
        // spinner positions are exactly the indexes centreDomaineListener uses.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ConcoursOuverts.centreLabels);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        centreSpinner.setAdapter(adapter);

        ArrayAdapter<String> domaineAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ConcoursOuverts.domaineLabels);

        // Specify the layout to use when the list of choices appears
        domaineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        domaineSpinner.setAdapter(domaineAdapter);

        // With a single domain entry there is nothing to choose, so the zone is hidden and the
        // spinner stays on position 0.
        if (ConcoursOuverts.domaineLabels.size() == 1) {
            LinearLayout zone_domaine = (LinearLayout) findViewById(R.id.id_zone_domaine);
            zone_domaine.setVisibility(View.GONE);
        }

        ArrayAdapter<String> niveauAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ConcoursOuverts.niveauLabels);

        // Specify the layout to use when the list of choices appears
        niveauAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        niveauSpinner.setAdapter(niveauAdapter);

        sexeSpinner = (Spinner) findViewById(R.id.id_form_sexe);
        AppHelper.fillSpinner(this, sexeSpinner, FormUtils.genderList());
        // The sex and birth-date spinners are disabled like the text fields, so their values come
        // only from loadUserInfo.
        sexeSpinner.setEnabled(false);
        naissanceJourSpinner = (Spinner) findViewById(R.id.id_form_naissance_jour);
        AppHelper.fillSpinner(this, naissanceJourSpinner, FormUtils.dayList());
        naissanceJourSpinner.setEnabled(false);
        naissanceJourSpinner.setOnItemSelectedListener(naissanceListener);

        naissanceMoisSpinner = (Spinner) findViewById(R.id.id_form_naissance_mois);
        AppHelper.fillSpinner(this, naissanceMoisSpinner, FormUtils.monthList());
        naissanceMoisSpinner.setEnabled(false);
        naissanceMoisSpinner.setOnItemSelectedListener(naissanceListener);

        naissanceAnneeSpinner = (Spinner) findViewById(R.id.id_form_naissance_annee);
        AppHelper.fillSpinner(this, naissanceAnneeSpinner, birthYears);
        naissanceAnneeSpinner.setEnabled(false);
        naissanceAnneeSpinner.setOnItemSelectedListener(naissanceListener);

        cnibJourSpinner = (Spinner) findViewById(R.id.id_form_cnib_jour);
        AppHelper.fillSpinner(this, cnibJourSpinner, FormUtils.dayList());
        cnibJourSpinner.setOnItemSelectedListener(cnibListener);
        // The listener is attached before the spinner is disabled; disabling only blocks the user,
        // and the listener still runs when loadUserInfo selects positions.
        cnibJourSpinner.setEnabled(false);

        cnibMoisSpinner = (Spinner) findViewById(R.id.id_form_cnib_mois);
        AppHelper.fillSpinner(this, cnibMoisSpinner, FormUtils.monthList());
        cnibMoisSpinner.setOnItemSelectedListener(cnibListener);
        cnibMoisSpinner.setEnabled(false);

        cnibAnneeSpinner = (Spinner) findViewById(R.id.id_form_cnib_annee);
        AppHelper.fillSpinner(this, cnibAnneeSpinner, cnibYears);
        cnibAnneeSpinner.setOnItemSelectedListener(cnibListener);
        cnibAnneeSpinner.setEnabled(false);

        // The diploma date spinners are not disabled, since this is the one date the form asks the
        // user to enter.
        diplomeJourSpinner = (Spinner) findViewById(R.id.id_form_diplome_jour);
        AppHelper.fillSpinner(this, diplomeJourSpinner, FormUtils.dayList());
        diplomeJourSpinner.setOnItemSelectedListener(diplomeListener);

        diplomeMoisSpinner = (Spinner) findViewById(R.id.id_form_diplome_mois);
        AppHelper.fillSpinner(this, diplomeMoisSpinner, FormUtils.monthList());
        diplomeMoisSpinner.setOnItemSelectedListener(diplomeListener);

        diplomeAnneeSpinner = (Spinner) findViewById(R.id.id_form_diplome_annee);
        AppHelper.fillSpinner(this, diplomeAnneeSpinner, diplomeYears);
        diplomeAnneeSpinner.setOnItemSelectedListener(diplomeListener);

        niveauSpinner = (Spinner) findViewById(R.id.id_form_niveau);

        btnDpPrec = (Button) findViewById(R.id.id_btn_nav_dp_prec);
        btnDpSuiv = (Button) findViewById(R.id.id_btn_nav_dp_suiv);

        btnDpPrec.setOnClickListener(navClickListener);
        btnDpSuiv.setOnClickListener(navClickListener);

        btnContactsPrec = (Button) findViewById(R.id.id_btn_nav_contacts_prec);
        btnContactsSuiv = (Button) findViewById(R.id.id_btn_nav_contacts_suiv);

        btnContactsPrec.setOnClickListener(navClickListener);
        btnContactsSuiv.setOnClickListener(navClickListener);

        btnCnibPrec = (Button) findViewById(R.id.id_btn_nav_cnib_prec);
        btnCnibSuiv = (Button) findViewById(R.id.id_btn_nav_cnib_suiv);

        btnCnibPrec.setOnClickListener(navClickListener);
        btnCnibSuiv.setOnClickListener(navClickListener);

        // The three choice spinners share one listener, attached after their adapters are set, so
        // the first selection event already indexes filled lists.
        centreSpinner.setOnItemSelectedListener(centreDomaineListener);
        domaineSpinner.setOnItemSelectedListener(centreDomaineListener);
        niveauSpinner.setOnItemSelectedListener(centreDomaineListener);

        btnFormPrec = (Button) findViewById(R.id.id_btn_form_prec);
        btnFormSuiv = (Button) findViewById(R.id.id_btn_form_suiv);

        btnFormPrec.setOnClickListener(navClickListener);
        btnFormSuiv.setOnClickListener(navClickListener);

        // Runs after every view, adapter and listener is in place, because it writes into spinners
        // whose listeners read the other spinners.
        loadUserInfo();

        Intent intent = getIntent();
        // The contest id from the launching intent is only read again at the last step, when the
        // extras and JSON are built.
        concoursId = intent.getStringExtra("idConcours");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu resource into this screen's action bar.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu entry opens Home, then finish and onBackPressed close this screen; the up arrow
        // in the action bar acts like the back key.
        switch (item.getItemId()) {
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(), Home.class));
                finish();
                this.onBackPressed();
                break;

            case android.R.id.home:
                this.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the intent built by AccountPicker.newChooseAccountIntent for the "com.google" account
     * type under request code 1; the answer arrives in onActivityResult. If no activity can handle
     * it, the exception is dropped and the e-mail is typed by hand.
     */
    public void pickGoogleAccount() {
        String[] accountTypes = new String[]{"com.google"};
        // With no preselected account, no account list, only the com.google type and
        // alwaysPromptForAccount false, the chooser offers the device's Google accounts.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
        }
    }

}
