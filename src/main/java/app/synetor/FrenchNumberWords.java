/*
 * Spells an amount out in French words. toFrenchWords rounds the value to two decimals, then sends
 * the integer part, and the cents when they are not zero, through a chain of scale methods. Each
 * of billions, milliards, millions and thousands splits off the low 12, 9, 6 or 3 digits, converts
 * the leading group with hundredsToWords and joins the two with a scale word. The whole digit
 * string is passed down as number, so lower levels can choose hyphenated forms under 100 and
 * spaced forms above. Any exception gives the empty string.
 */
package app.synetor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/*
	This utility program converts a numeric value to its French number word expression.
*/
public class FrenchNumberWords {

    private static NumberFormat FORMAT = NumberFormat.getInstance(Locale.FRENCH);

    /**
     * compares two string representations of numbers.
     * returns -1 if 1st is smaller
     * 0 if the same
     * 1 if 2nd is smaller
     * Numbers here are comprised of digits
     * "0" through "9", plus "." if it's a decimal number
     * <p>
     * Note that this first compares the lengths of the numbers,
     * then compares their numeric values.
     */
    private static int compareNumbers(String s1, String s2) {
        // Compares lengths first, so "99" against "100" gives -1 without parsing. This ranks digit
        // strings correctly only when neither has leading zeros.
        int l1 = s1.length();
        int l2 = s2.length();
        if (l1 < l2)
            return -1;
        if (l1 > l2)
            return 1;
        double d1 = Double.parseDouble(s1);
        double d2 = Double.parseDouble(s2);
        if (d1 < d2) return -1;
        if (d1 > d2) return 1;
        return 0;
    }//end compareNumbers()

    /**
     * digit is a value from 0 to 19 as text. number is the whole amount and picks the list: 17
     * alone reads "dix-sept", but inside 117 it reads "dix sept".
     */
    private static String unitsToWords(String number, String digit) {
        String[] units = {"un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit",
                "neuf", "dix", "onze", "douze", "treize", "quatorze", "quinze", "seize",
                "dix-sept", "dix-huit", "dix-neuf"};
        String[] units2 = {"un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit",
                "neuf", "dix", "onze", "douze", "treize", "quatorze", "quinze", "seize",
                "dix sept", "dix huit", "dix neuf"};
        if ("".equals(digit)) return "";
        int digitValue = Integer.parseInt(digit);
        double num = Double.parseDouble(number);
        // Zero is spoken only when the whole amount is below 20. Inside a larger number a zero
        // gives "", so 100 reads "cent" rather than "cent zéro".
        if (digitValue == 0 && (num < 20)) return "zéro";
        else if (digitValue == 0) return "";
        else {
            if (num < 100) return units[digitValue - 1];
            else return units2[digitValue - 1];
        }
    }//end unitsToWords()

    /**
     * translates a two digit number to french
     */
    private static String tensToWords(String number, String digit, boolean nombreAucompte) {
        // Indexed by the tens digit. Slots 7 and 9 stay empty because the seventies and nineties
        // are built from soixante and quatre-vingt plus 10 to 19.
        String[] tens = {"", "", "vingt", "trente", "quarante", "cinquante", "soixante", "", "quatre-vingt"};
        String[] tens2 = {"", "", "vingt", "trente", "quarante", "cinquante", "soixante", "", "quatre vingt"};
        if ("".equals(digit)) return "";
        int digitValue = Integer.parseInt(digit);
        if (digitValue < 20)
            return unitsToWords(number, digit);
        else {
            // Exactly 80 in a final position takes the plural s: "quatre-vingts", or "quatre
            // vingts" when the whole amount is 100 or more.
            if ((digitValue == 80) && nombreAucompte) {
                if (compareNumbers(number, "100") == -1) {
                    return tens[digitValue / 10] + "s";
                } else
                    return tens2[digitValue / 10] + "s";

            } else {
                digitValue = Integer.parseInt(digit);
                int chiffre = digitValue / 10;
                // The seventies and nineties borrow the tens word below them. For 75, chiffre
                // becomes 6 and 75 % 60 = 15, giving "soixante-quinze"; for 93, chiffre becomes 8
                // and 93 % 80 = 13, giving "quatre-vingt-treize".
                if (chiffre == 7 || chiffre == 9) chiffre -= 1;
                digitValue = digitValue % (chiffre * 10);
                String fullMatch = unitsToWords(number, String.valueOf(digitValue));
                // Above 100 the parts are joined with a space. At 100 or below they are joined
                // with a hyphen, or the tens word stands alone for a round ten.
                if (compareNumbers(number, "100") == 1) {
                    return tens2[chiffre] + " " + fullMatch;
                } else {
                    if (digitValue == 0) return tens[chiffre];
                    else return tens[chiffre] + "-" + fullMatch;
                }
            }
        }
    }//end tensToWords()

    /**
     * translates a three digit number to frrench
     */
    private static String hundredsToWords(String number, String digit, boolean nombreAucompte) {
        if ("".equals(digit)) return "";
        String strInt = ""; // initialise it empty (e.g. if the hundreds digit is 1)
        if (Integer.parseInt(digit) < 100)
            return tensToWords(number, digit, nombreAucompte);
        else {
            int digitValue = Integer.parseInt(digit);
            int chiffre = digitValue / 100;
            digitValue = digitValue % 100;
            // A hundreds digit of 1 is left unspoken, so 150 reads "cent cinquante".
            if (chiffre != 1) strInt = unitsToWords(number, String.valueOf(chiffre));
            // Round hundreds take the plural only in a final position. 300 alone gives "trois
            // cents", but as a multiplier (nombreAucompte false) 300000 keeps "trois cent" before
            // mille.
            if (nombreAucompte && (digitValue == 0) && (chiffre != 1)) {
                strInt += " cents ";
            } else strInt += " cent " + tensToWords(number, String.valueOf(digitValue), nombreAucompte);
            return strInt;
        }
    }//end hundredsToWords()

    /**
     * translates a number below one million to french
     */
    private static String thousandsToWords(String number, String digit) {
        if ("".equals(digit)) return "";
        if (Double.parseDouble(digit) < 1000)
            return hundredsToWords(number, digit, true);
        else {
            // The low three digits are in a final position. The leading group comes before mille,
            // so it is converted with nombreAucompte false.
            String lowDigits = digit.substring((digit.length() - 3), digit.length());
            String lowWords = hundredsToWords(number, lowDigits, true);
            String highWords = hundredsToWords(number, digit.substring(0, digit.length() - 3), false);
            // A leading "un" is dropped, so 1000 reads "mille" and 1500 reads "mille cinq cents".
            if ("un".equals(highWords.trim())) highWords = "";
            return highWords + " mille " + lowWords;
        }
    }//end thousandsToWords()

    /**
     * translates a number below one milliard to french
     */
    private static String millionsToWords(String number, String digit) {
        if ("".equals(digit)) return "";
        if (Double.parseDouble(digit) < 1000000) return thousandsToWords(number, digit);
        else {
            String lowDigits = digit.substring((digit.length() - 6), digit.length());
            String lowWords = thousandsToWords(number, lowDigits);
            String highDigits = digit.substring(0, digit.length() - 6);
            String highWords = hundredsToWords(number, highDigits, false);
            String scaleWord = " millions ";
            // Integer.parseInt ignores leading zeros, so a group such as "001", split from a
            // longer number, also counts as one and takes the singular.
            if (Integer.parseInt(highDigits) == 1) // get singular vs plural
                scaleWord = " million ";
            return highWords + scaleWord + lowWords;
        }
    }//end millionsToWords()

    /**
     * translates a number in the milliards to french
     */
    private static String milliardsToWords(String number, String digit) {
        if ("".equals(digit)) return "";
        if (Double.parseDouble(digit) < 1000000000) return millionsToWords(number, digit);
        else {
            String lowDigits = digit.substring((digit.length() - 9), digit.length());
            String lowWords = millionsToWords(number, lowDigits);
            String highDigits = digit.substring(0, digit.length() - 9);
            String highWords = hundredsToWords(number, highDigits, false);
            String scaleWord = " milliards ";
            if (Integer.parseInt(highDigits) == 1) // get singular vs plural
                scaleWord = " milliard ";
            return highWords + scaleWord + lowWords;
        }
    }//end milliardsToWords()

    /**
     * translates a number in the billions to french
     */
    private static String billionsToWords(String digit) {
        if ("".equals(digit)) return "";
        // At the top level the same string serves as both number and digit, so every lower level
        // sees the whole integer part as number.
        if (Double.parseDouble(digit) < 1000000000000L)
            return milliardsToWords(digit, digit);
        else {
            String lowDigits = digit.substring((digit.length() - 12), digit.length());
            String lowWords = milliardsToWords(digit, lowDigits);
            String highDigits = digit.substring(0, digit.length() - 12);
            String highWords = hundredsToWords(digit, highDigits, false);
            String scaleWord = " billions ";
            if (Integer.parseInt(highDigits) == 1) // get singular vs plural
                scaleWord = " billion ";
            return highWords + scaleWord + lowWords;
        }
    }//end billionsToWords()

    public static String toFrenchWords(Double doubleNumber) {
        if (doubleNumber == null) return "";
        try {
            String strInt = "";
            String strCents = "";
            String remainder = "";
            boolean isNegatif = false;
            // The English locale makes '.' the decimal separator, and the pattern has no grouping.
            // So 1234.5 becomes "1234.50", and other values are rounded to two places.
            NumberFormat number = NumberFormat.getInstance(Locale.ENGLISH);
            ((DecimalFormat) number).applyPattern("##0.00");
            String sNumber = number.format(doubleNumber);
            if (sNumber.startsWith("-")) {
                sNumber = sNumber.substring(1);
                isNegatif = true;
            }
            //edge condition is number is an integer?
            int decimalPosition = sNumber.indexOf('.');
            if (decimalPosition == -1) {
                strInt = billionsToWords(sNumber);
            } else {
                strInt = billionsToWords(sNumber.substring(0, decimalPosition));
                remainder = sNumber.substring(decimalPosition + 1, sNumber.length());
                if (remainder.length() > 2) {
                    remainder = remainder.substring(0, 2);
                }
                // Cents are converted from their own two-digit string, so they use the forms for
                // amounts under 100. 12.05 gives "douze et cinq centimes", and 12.00 adds nothing.
                if (!remainder.equals("00")) {
                    strCents = billionsToWords(remainder);
                    strInt += " et " + strCents + " centimes";
                }
            }
            strInt = strInt.trim();
            // For example, -80 formats as "-80.00", the sign is stripped, 80 becomes
            // "quatre-vingts", and the result is "Moins quatre-vingts".
            if (isNegatif) {
                strInt = "Moins " + strInt;
            }

            // Upper-cases only the first letter, so "douze" becomes "Douze".
            return strInt.substring(0, 1).toUpperCase() + strInt.substring(1);
        } catch (Exception e) {
            return "";
        }
    }
}
