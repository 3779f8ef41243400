/*
 * Date helpers for form screens: restoring spinner selections, building a Date at midnight,
 * testing leap years and formatting dates as dd/MM/yyyy.
 */
package app.synetor;

import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Days per month, with January at index 0; February holds the non-leap 28.
     */
    final static int DAYS_IN_MONTH[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Uses day and month directly as spinner positions, which fits lists whose position 0 is a
     * placeholder, such as dayList and monthList. For example, "05/03/2001" selects day position 5
     * and month position 3, and the year position wherever "2001" sits in years.
     */
    public static void restoreSpinnerSelection(Spinner jourSpinner, Spinner
            moisSpinner, Spinner anneeSpinner, ArrayList<String> years, String dateText) {
        // The literal text "null" means no stored date; otherwise dateText must be dd/MM/yyyy.
        if (!dateText.equals("null")) {
            int position = 0;
            jourSpinner.setSelection(Integer.parseInt(dateText.substring(0, 2)));
            moisSpinner.setSelection(Integer.parseInt(dateText.substring(3, 5)));
            for (String annee : years) {
                if (annee.equals(dateText.substring(6, 10))) {
                    anneeSpinner.setSelection(position);
                }
                position++;
            }
        }
    }

    /**
     * month is Calendar's zero-based month, where 0 is January. The time of day is reset to
     * midnight in the default time zone.
     */
    public static Date makeDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }


    public static boolean isLeapYear(int y) {
        // y & 0x3 == 0 tests divisibility by 4. So 2024 is leap, 1900 is not because it divides by
        // 100 but not by 400, and 2000 is leap.
        return ((y & 0x3) == 0) && ((y % 400 == 0) || (y % 100 != 0));
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(date).toString();
    }

    public static String formatDateHtml(Date date) {
        if (date == null) {
            // A null date gives an HTML non-breaking space, where formatDate gives the empty
            // string.
            return "&nbsp;";
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(date).toString();
    }

}
