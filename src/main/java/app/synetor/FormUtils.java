/*
 * Form helpers: French spinner option lists, each with a placeholder at position 0, a URI
 * query-parameter reader, regex validators for email, candidate number and phone, and small string
 * utilities.
 */
package app.synetor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormUtils  {


    public static String STATUS_COMPLETED = "COMPLETED";
    public static String STATUS_SUCCESS = "SUCCESS";

    /**
     * Left-pads with '0' up to msgLength, so ("42", 5) gives "00042". A value already that long or
     * longer comes back unchanged.
     */
    public static String padWithZeros(String value, int msgLength) {
        return org.apache.commons.lang3.StringUtils.leftPad(value, msgLength, "0");
    }


    /**
     * Adds the years from minAnnee to maxAnnee inclusive after the placeholder, so (2000, 2002)
     * gives 4 entries. If minAnnee exceeds maxAnnee, only the placeholder remains.
     */
    public static ArrayList<String> yearRange(Integer minAnnee, Integer maxAnnee) {
        ArrayList<String> years = new ArrayList<>();
        years.add("-Année-");
        for (int i = minAnnee; i <= maxAnnee; i++)
            years.add("" + i);
        return years;
    }

    /**
     * Position i holds day i, which restoreSpinnerSelection relies on.
     */
    public static ArrayList<String> dayList() {
        ArrayList<String> days = new ArrayList<>();
        days.add("-Jour-");
        for (int i = 1; i <= 31; i++)
            days.add("" + i);
        return days;
    }

    public static ArrayList<String> monthList() {
        ArrayList<String> moisList = new ArrayList<>();
        moisList.add("-Mois-");
        moisList.add("Janvier");
        moisList.add("Fevrier");
        moisList.add("Mars");
        moisList.add("Avril");
        moisList.add("Mai");
        moisList.add("Juin");
        moisList.add("Juillet");
        moisList.add("Aoû"+"" +
                "t");
        moisList.add("Septembre");
        moisList.add("Octobre");
        moisList.add("Novembre");
        moisList.add("Decembre");
        return moisList;
    }

    public static ArrayList<String> genderList() {
        ArrayList<String> genders = new ArrayList<>();
        genders.add("-Choisir-");
        genders.add("Feminin");
        genders.add("Masculin");
        return genders;
    }

    /**
     * Scans the decoded query pair by pair. The key is the text before the first '=', or the whole
     * pair when it has none, and the first pair whose key matches decides the result. An
     * unparsable URI or an absent key gives null.
     */
    public static String getQueryParam(String uriToString, String key) {
        String value = null;
        try {
            URI uri = new URI(uriToString);
            String matriculeParam = uri.getQuery();
            if (matriculeParam != null) {
                String[] queries = matriculeParam.split("&");
                for (String query : queries) {
                    int idx = query.indexOf("=");
                    String k = idx > 0 ? query.substring(0, idx) : query;
                    if (k.equals(key)) {
                        // Returns the text after the first '=', or null when there is no '=' or
                        // nothing follows it. For "a=1&b=" with key b, idx becomes 2, which equals
                        // the length, so the result is null.
                        return idx>0 && query.length()>++idx? query.substring(idx) : null;
                    }
                }
            }
        } catch (URISyntaxException e) {
            System.err.println("Invalid URL: " + e.getMessage());
            return null;
        }
        return value;
    }

    public static boolean isValidEmail(String email) {
        if (isBlank(email)) return false;
        // Accepts only lower-case letters, so an address with capitals fails even after trimming.
        Matcher matcher = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$")
                .matcher(email.trim());
        return matcher.matches();
    }
    public static boolean isBlank(String value) {
        return value == null || value.isEmpty() || value.trim().isEmpty();
    }
    public static boolean isValidCandidateNumber(String matricule) {
        if (isBlank(matricule))
            return false;
        // Matches an upper-case B followed by 7 or 8 digits, for example B1234567.
        Matcher matcher = Pattern.compile("^B(\\d){7,8}$").matcher(matricule.trim());
        if (matcher.matches())
            return true;
        return false;
    }
    public static boolean isValidPhone(String telephone) {
        if (isBlank(telephone))
            return false;
        // matches() needs the whole trimmed string: a first digit of 7, 6, 5 or 0, then exactly 7
        // more digits, so 8 in all.
        Matcher matcher = Pattern.compile("^(7|6|5|0)(\\d){7}").matcher(telephone.trim());
        if (matcher.matches())
            return true;
        return false;

    }
    public static String capitalize(String str)
    {
        // str must hold at least one character; only the first one is upper-cased.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


}
