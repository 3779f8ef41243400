/*
 * Unit-checks the app's form helpers in a Robolectric activity: French number words, email, phone
 * and candidate-number rules, URL query lookup, dates, and the AppHelper validators. Spinners are
 * built with AppHelper.fillSpinner from the FormUtils lists. The date helper turns day, month and
 * year positions into a validateDate call. Validators that take Resources report errors through
 * the passed TextView or through the field's background drawable.
 */
package app.synetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bf.mfptps.econcoursbf.R;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity. The AppHelper
     * validators use res for their messages and drawables.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Resources res = activity.getResources();

    @Test
    public void frenchNumberWordsReadsReceiptNumbersLargeNumbersAndCents() {
        // The cases cover the hyphen and plural rules: 21 and 71 are hyphenated while 117 and 180
        // use spaces, and 80 and 200 take a final s that 201 drops. 12.5 and 12.05 show the
        // fraction read as two-digit centimes, 50 and 05. The billion case needs a double, since
        // it exceeds the int range.
        Object[][] cases = {{21, "Vingt-un"}, {71, "Soixante-onze"},
                {80, "Quatre-vingts"}, {100, "Cent"}, {117, "Cent dix sept"},
                {180, "Cent quatre vingts"}, {200, "Deux cents"}, {201, "Deux cent un"}, {1000, "Mille"},
                {1200, "Mille deux cents"},
                {2_000_000, "Deux millions"}, {1_001_000_000, "Un milliard un million"},
                {1_001_000_000_000.0, "Un billion un milliard"}, {12.5, "Douze et cinquante centimes"},
                {12.05, "Douze et cinq centimes"}, {-3, "Moins trois"}, {0, "Zéro"}};
        for (Object[] c : cases)
            assertEquals(c[1], FrenchNumberWords.toFrenchWords(((Number) c[0]).doubleValue()));
        // The method accepts a reference, so null is allowed and gives an empty string.
        assertEquals("", FrenchNumberWords.toFrenchWords(null));
    }

    @Test
    public void formUtilsChecksEmailPhoneCnibQueryAndPadding() {
        // Surrounding spaces are accepted. A domain with no dot and a blank string are refused.
        assertTrue(FormUtils.isValidEmail(" awa.ouedraogo@mail.bf "));
        assertFalse(FormUtils.isValidEmail("awa@mail"));
        assertFalse(FormUtils.isValidEmail("  "));
        // Exactly eight digits pass: nine digits fail, and so does a number starting with 8.
        assertTrue(FormUtils.isValidPhone("70123456"));
        assertFalse(FormUtils.isValidPhone("701234567"));
        assertFalse(FormUtils.isValidPhone("80123456"));
        // A leading letter followed by seven or eight digits passes; six digits fail.
        assertTrue(FormUtils.isValidCandidateNumber("B1234567"));
        assertTrue(FormUtils.isValidCandidateNumber("B12345678"));
        assertFalse(FormUtils.isValidCandidateNumber("B123456"));
        // A present value is returned. An empty value, a bare key, a missing key, a URL without a
        // query and a URL with a space all give null.
        String url = "http://h/retour?order=A12&empty=&flag";
        assertEquals("A12", FormUtils.getQueryParam(url, "order"));
        assertNull(FormUtils.getQueryParam(url, "empty"));
        assertNull(FormUtils.getQueryParam(url, "flag"));
        assertNull(FormUtils.getQueryParam(url, "absent"));
        assertNull(FormUtils.getQueryParam("http://h/p", "order"));
        assertNull(FormUtils.getQueryParam("http://h/a b?order=1", "order"));
        // "42" is padded to width 10 with eight leading zeros.
        assertEquals("0000000042", FormUtils.padWithZeros("42", 10));
    }

    @Test
    public void dateUtilsLeapYearsDatesAndSpinnerRestore() {
        // 2000 is divisible by 400, so it is a leap year. 1900 is divisible by 100 but not by 400,
        // so it is not.
        assertTrue(DateUtils.isLeapYear(2000) && DateUtils.isLeapYear(2024));
        assertFalse(DateUtils.isLeapYear(1900) || DateUtils.isLeapYear(2023));
        // makeDate takes a zero-based month, so 1 means February. formatDate prints dd/MM/yyyy.
        assertEquals("29/02/2024", DateUtils.formatDate(DateUtils.makeDate(29, 1, 2024)));
        TimeZone zone = TimeZone.getDefault();
        try { // in a zone where it is now 3 pm, the date is still at midnight
            // The offset is (27 - UTC hour) % 24 - 12. At 04:00 UTC that gives +11, so local time
            // is 15:00, and makeDate must still return midnight.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (27 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 - 12)));
            assertEquals(new GregorianCalendar(2024, 1, 29).getTime(), DateUtils.makeDate(29, 1, 2024));
        } finally {
            TimeZone.setDefault(zone);
        }
        ArrayList<String> years = FormUtils.yearRange(2000, 2025);
        Spinner day = spinner(FormUtils.dayList()), month = spinner(FormUtils.monthList()), year = spinner(years);
        // The day "05" selects "5" without a leading zero, and month 8 selects the month label
        // "Août".
        DateUtils.restoreSpinnerSelection(day, month, year, years, "05/08/2010");
        assertEquals("5", day.getSelectedItem());
        assertEquals("Août", month.getSelectedItem());
        assertEquals("2010", year.getSelectedItem());
    }

    @Test
    public void appHelperFormChecks() {
        TextView error = new TextView(activity);
        // Day and month positions equal the numbers themselves: month position 2 is February and 4
        // is April, as the messages show. 2023 is not a leap year, so day 29 is refused.
        assertFalse(date(29, 2, "2023", error));
        assertEquals("Le mois de Fevrier de l'année 2023 ne peut exceder 28 jours.", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(date(29, 2, "2024", error));
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(date(31, 4, "2024", error));
        assertEquals("Avril ne peut exceder 30 jours.", error.getText().toString());
        // With the month left at position 0, no month limit applies and the check passes.
        assertTrue(date(31, 0, "2024", error));

        // Four characters are too short. Seven-character passwords pass only when both match.
        assertFalse(AppHelper.validatePasswords(edit("abcd"), edit("abcd"), error, res));
        assertEquals("Mot de passe trôp court!", error.getText().toString());
        assertFalse(AppHelper.validatePasswords(edit("secret1"), edit("secret2"), error, res));
        assertEquals("Erreur de correspondance, entre les mots de passe saisis!", error.getText().toString());
        assertTrue(AppHelper.validatePasswords(edit("secret1"), edit("secret1"), error, res));

        EditText blank = edit(" ");
        assertFalse(AppHelper.validateRequiredText(blank, res));
        // A blank required field is marked with the error background.
        assertEquals(R.drawable.bg_edit_error, shadowOf(blank.getBackground()).getCreatedFromResId());
        assertTrue(AppHelper.validateIdentifier(edit("B1234567"), res));
        assertFalse(AppHelper.validateIdentifier(edit("1234567"), res));
        assertTrue(AppHelper.validatePhoneField(edit("76543210"), res));
        assertFalse(AppHelper.validatePhoneField(edit("1234"), res));
        assertTrue(AppHelper.validateEmailField(edit("ali@mail.bf"), res));
        assertFalse(AppHelper.validateEmailField(edit("ali"), res));

        Spinner gender = spinner(FormUtils.genderList());
        // The gender spinner starts on an entry that is not accepted. Picking by the initial "F"
        // selects "Feminin".
        assertFalse(AppHelper.validateSpinnerSelection(gender, res));
        AppHelper.selectSpinnerByInitial(gender, "F");
        assertEquals("Feminin", gender.getSelectedItem());
        CheckBox a = new CheckBox(activity), b = new CheckBox(activity);
        a.setChecked(true);
        b.setChecked(true);
        // With this gender and both boxes ticked, the place field is required. When it is filled,
        // it is rewritten in upper case.
        assertFalse(AppHelper.validateMaidenName(gender, a, b, edit(""), res));
        EditText place = edit("Koudougou");
        assertTrue(AppHelper.validateMaidenName(gender, a, b, place, res));
        assertEquals("KOUDOUGOU", place.getText().toString());
    }

    private boolean date(int d, int m, String y, TextView error) {
        // Each call builds fresh spinners, and years 2020 to 2025 are located by indexOf.
        ArrayList<String> years = FormUtils.yearRange(2020, 2025);
        Spinner day = spinner(FormUtils.dayList()), month = spinner(FormUtils.monthList()), year = spinner(years);
        day.setSelection(d);
        month.setSelection(m);
        year.setSelection(years.indexOf(y));
        return AppHelper.validateDate(day, month, year, error);
    }

    private Spinner spinner(ArrayList<String> items) {
        Spinner s = new Spinner(activity);
        AppHelper.fillSpinner(activity, s, items);
        return s;
    }

    private EditText edit(String text) {
        EditText e = new EditText(activity);
        e.setText(text);
        return e;
    }
}
