/*
 * Static helpers shared by the app's screens. They provide one OkHttp client for synchronous form
 * posts that report only the HTTP status, wrappers around the private preferences file "pref",
 * device and network queries, text utilities (MD5 hex, last four-digit code, accent stripping) and
 * form validators. Each validator marks its widget by switching the background between bg_edit and
 * bg_edit_error and returns a boolean, so a screen can run several and combine the results.
 * hasPreference and clearPreference read the static appContext, which only the constructor sets,
 * so an instance must be built before those two are called; the other preference helpers take a
 * Context argument.
 */
package app.synetor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bf.mfptps.econcoursbf.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AppHelper extends Activity {

    /**
     * Public and not final, so any code can reassign these base addresses at run time; both start
     * out identical.
     */
    public static  String serverUrl = "http://203.0.113.10:8080/";
    public static  String serverUrlAlt = "http://203.0.113.10:8080/";

    /**
     * One field shared by all instances; each constructor call overwrites it, so the most recently
     * built AppHelper decides which context the static helpers use.
     */
    static  Context appContext;

    /**
     * Read once from Build when the class loads.
     */
    public final static String deviceModel = Build.MODEL;
    public final static String deviceSerial = Build.SERIAL;

    /**
     * Does no setup beyond storing the context into the static field.
     */
    public AppHelper(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The adapter renders each string with the platform's simple dropdown row layout and is backed
     * by the list that was passed in.
     */
    public static void fillSpinner(Context context, Spinner spinner, ArrayList<String> items){
        ArrayAdapter<String> adapter = new  ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);

    }

    /**
     * Checks the key in "pref" whatever type its value has. Any exception, including an unset
     * appContext, yields false instead of propagating.
     */
    public static Boolean hasPreference(String preference) {

        try{
            SharedPreferences sharedPrefs = appContext.getSharedPreferences("pref",Context.MODE_PRIVATE);

            return sharedPrefs.contains(preference);

        }catch(Exception e){

            return false;

        }
    }

    /**
     * commit writes synchronously, so the removal is on disk before this returns. The result is
     * true even if the key was absent, and false only when an exception is caught.
     */
    public static boolean removePreference(Context context, String preference) {

        try{
            SharedPreferences sharedPref = context.getSharedPreferences("pref",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.remove(preference);
            editor.commit();

            return true;
        }catch(Exception exc){
            exc.printStackTrace();
            return false;
        }
    }


    private static final OkHttpClient httpClient;
    /**
     * Built once at class load and shared by every request, so connections can be pooled; the
     * 90-second connect, write and read timeouts apply to every call made through it.
     */
    static
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        httpClient = builder
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClient getHttpClient(){
        return httpClient;
    }

    /**
     * Blocks the calling thread until a response or a timeout, then returns only the status code
     * as text, e.g. "200" or "404"; the body is never read. Any IOException, such as a timeout or
     * a refused connection, comes back as "500", so a caller sees the same value for a network
     * failure as for a server error.
     */
    public static String postForm(String url, RequestBody form) {

        String responseCode = "";
        Request request = null;

        try {
            request = new Request.Builder().header("Content-Type","application/x-www-form-urlencoded")
                    .url(url).post(form).build();

            Response response = getHttpClient().newCall(request).execute();

            // Closing in finally releases the connection even though the body is unused.
            try {
                responseCode = Integer.toString(response.code());
            } finally {
                if(response!=null){
                    response.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            responseCode = Integer.toString(500);
        }

        return responseCode;

    }

    /**
     * A missing key returns "0", so callers must treat "0" as unset; a non-string value stored
     * under the key makes getString throw.
     */
    public static String getPreference(Context context,String preference) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("pref",Context.MODE_PRIVATE);

        return  sharedPrefs.getString(preference, "0");
    }

    /**
     * Reads the line number when any one of the three permissions is granted and keeps its last
     * eight characters, e.g. "+1234567890123" gives "67890123". Shorter numbers come back whole.
     * With no permission, or when the manager or the number is null (caught as
     * NullPointerException), the result is an empty string.
     */
    public static String getPhoneNumberSuffix(Context context){
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = "";
        try{
            int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_SMS");

            if (permissionCheck ==PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_NUMBERS")==PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")==PackageManager.PERMISSION_GRANTED )
            { num = tMgr.getLine1Number();

                if(num.length()>=8){
                    num = num.substring(num.length()-8);
                }
            }

        }catch (NullPointerException npe){
            num = "";
        }
        return num;
    }

    /**
     * Compares only the first letter, case-insensitively, with each entry of
     * FormUtils.genderList() and selects that position, so the spinner must be filled from the
     * same list in the same order. The loop never breaks, so when several entries share an initial
     * the last one wins. It returns true whether or not anything matched, and text must be
     * non-empty.
     */
    public static boolean selectSpinnerByInitial(Spinner spinner, String text){

        int index = 0;
        for(String gend: FormUtils.genderList()){

            if(gend.substring(0, 1).equalsIgnoreCase(text.substring(0,1))){
                spinner.setSelection(index);
            }
            index++;
        }

        return true;
    }
    /**
     * True only when an active network exists and reports itself both available and connected; any
     * exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean connected = (cm.getActiveNetworkInfo()!=null&& cm.getActiveNetworkInfo().isAvailable()&&cm.getActiveNetworkInfo().isConnected())?true:false;

            return connected;

        }catch(Exception e){

        }
        return false;

    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. It returns an empty string only if MessageDigest has no MD5 implementation.
     */
    final public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the padding
                // keeps two digits per byte, e.g. byte 0x0A becomes "0a" rather than "a". Without
                // the padding, the length and alignment of the hex string would vary.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns the last standalone four-digit run, or an empty string if there is none. The word
     * boundaries exclude digits inside longer numbers, e.g. "code 1234, ref 56789, then 4321"
     * yields "4321", and "56789" never matches.
     */
    public static String extractCode(String text){
        Pattern regex = Pattern.compile("\\b\\d{4}\\b");
        Matcher matcher = regex.matcher(text);
        String temp = "";
        while (matcher.find()) {
            temp = matcher.group(0);
        }
        return temp;
    }

    /**
     * Replaces the mapped accented Latin letters, a few symbols and superscript digits with plain
     * characters, then upper-cases the whole result, e.g. "Émile ç" becomes "EMILE C". Characters
     * missing from the map pass through and are only upper-cased. The map is rebuilt on every
     * call.
     */
    public static String removeAccents(String text) {

        Map<Character, Character> map = new  HashMap<Character, Character>();
        map.put('À','A');
        map.put('Á','A');
        map.put('Â','A');
        map.put('Ã','A');
        map.put('Ä','A');

        map.put('È','E');
        map.put('É','E');
        map.put('Ê','E');
        map.put('Ë','E');

        map.put('Í','I');
        map.put('Ì','I');
        map.put('Î','I');
        map.put('Ï','I');

        map.put('Ù','U');
        map.put('Ú','U');
        map.put('Û','U');
        map.put('Ü','U');

        map.put('Ò','O');
        map.put('Ó','O');
        map.put('Ô','O');
        map.put('Õ','O');
        map.put('Ö','O');

        map.put('Ñ','N');
        map.put('Ç','C');

        map.put('ª','A');
        map.put('º','O');
        map.put('§','S');
        map.put('³','3');
        map.put('²','2');
        map.put('¹','1');

        map.put('à','a');
        map.put('á','a');
        map.put('â','a');
        map.put('ã','a');
        map.put('ä','a');

        map.put('è','e');
        map.put('é','e');
        map.put('ê','e');
        map.put('ë','e');

        map.put('í','i');
        map.put('ì','i');
        map.put('î','i');
        map.put('ï','i');

        map.put('ù','u');
        map.put('ú','u');
        map.put('û','u');
        map.put('ü','u');

        map.put('ò','o');
        map.put('ó','o');
        map.put('ô','o');
        map.put('õ','o');
        map.put('ö','o');

        map.put('ñ','n');
        map.put('ç','c');

        // The null check runs only after the map is built; null input gives an empty string.
        if(text == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder(text);

        // Indexing by text.length() stays valid because every replacement is a single char, so
        // positions never shift.
        for(int i = 0; i < text.length(); i++){
            Character key = stringBuilder.charAt(i); //get by index
            Character result = map.get(key);
            if(result != null)
                stringBuilder.setCharAt(i, result); // replace the char at index if it is present in the map
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Does the same removal as removePreference, but through the static appContext, with no
     * exception handling and no result.
     */
    public static void clearPreference(String key){
        SharedPreferences sharedPref = appContext.getSharedPreferences("pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
    }
    /**
     * Always stores a string, with a synchronous commit; getPreference reads it back, and
     * hasPreference then reports true for the key.
     */
    public static void savePreference(Context context,String key, String value){
        SharedPreferences sharedPref = context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(key, value);
        editor.commit();

    }

    /**
     * A null field fails without any drawable change. Otherwise the normal background is restored
     * on success, so a corrected field loses its error mark.
     */
    public static boolean validateRequiredText(EditText editText, Resources resources) {
        if (editText == null) {
            return false;
        }
        if (FormUtils.isBlank(editText.getText().toString())) {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
            return false;
        }else{
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit));
        }
        return true;
    }

    /**
     * The result starts from the spinner check. Only when the selected item's text begins with F
     * (any case) and both boxes are ticked does the maiden-name field become required; when it is
     * filled, its text is upper-cased in place. In every other case the spinner check alone
     * decides. The selected item must exist and have non-empty text.
     */
    public static boolean validateMaidenName(Spinner genre, CheckBox marriedBox, CheckBox husbandNameBox, EditText maidenNameField, Resources resources) {

        boolean isValid = false;

        isValid = validateSpinnerSelection(genre, resources);

        String selected = genre.getSelectedItem().toString().substring(0, 1).toUpperCase();

        if("F".equals(selected)){
            if(marriedBox.isChecked() && husbandNameBox.isChecked()){
                if(validateRequiredText(maidenNameField, resources) == false){
                    isValid = false;
                }else{
                    maidenNameField.setText(maidenNameField.getText().toString().toUpperCase());
                }
            }
        }

        return isValid;
    }

    /**
     * Uses the same background marking as the other field validators, with the rule taken from
     * FormUtils.isValidCandidateNumber.
     */
    public static boolean validateIdentifier(EditText editText, Resources resources) {
        if (editText == null) {
            return false;
        }
        if (FormUtils.isValidCandidateNumber(editText.getText().toString())) {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit));
        } else {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
            return false;
        }
        return true;
    }

    /**
     * Spinner positions are used as values: position Constants.ZERO means nothing chosen, and a
     * day position is compared directly with a day count, so day position 31 stands for day 31. A
     * failure writes a message to errorMessage and shows it, and success hides it. A null
     * errorMessage only skips the messages.
     */
    public static boolean validateDate(Spinner daySpinner, Spinner monthSpinner, Spinner yearSpinner, TextView errorMessage){

        boolean correctDate = false;

        if(daySpinner == null)
            return false;

        if(monthSpinner == null)
            return false;

        if(yearSpinner == null)
            return false;

        if(yearSpinner.getSelectedItemPosition() == Constants.ZERO && monthSpinner.getSelectedItemPosition() == Constants.ZERO && daySpinner.getSelectedItemPosition() == Constants.ZERO)
            return true;

        if(yearSpinner.getSelectedItemPosition() == Constants.ZERO && monthSpinner.getSelectedItemPosition() == Constants.ZERO)
            return true;

        // Any unset month returns true before the table lookup, whatever day and year are chosen;
        // this also keeps month - 1 from indexing below zero.
        if(monthSpinner.getSelectedItemPosition() == Constants.ZERO)
            return true;

        int month = monthSpinner.getSelectedItemPosition();
        // Month position 1 reads entry 0, so the month spinner's order must match DAYS_IN_MONTH.
        int maxDay  = DateUtils.DAYS_IN_MONTH[month - 1];

        // Only a day beyond the table value is examined further. When the month position equals
        // Constants.TWO, February is rechecked against FEBRUARY_DAYS, or against
        // LEAP_FEBRUARY_DAYS when the year is leap.
        if(daySpinner.getSelectedItemPosition() > maxDay){

            /* Stop if the given date exceed maxDay number of days in this month. */

            if(monthSpinner.getSelectedItemPosition() == Constants.TWO){

                // With no year chosen, February is held to the non-leap length. In the leap branch
                // the year comes from the selected item's text, so year entries must parse as
                // integers.
                if(yearSpinner.getSelectedItemPosition() == Constants.ZERO){

                   if(daySpinner.getSelectedItemPosition() <= Constants.FEBRUARY_DAYS){
                       correctDate = true;
                   }else{

                       if(errorMessage != null){
                           errorMessage.setText(new StringBuilder().append("Le mois de ").append(monthSpinner.getSelectedItem()).append(" de l'année ").append(yearSpinner.getSelectedItem()).append(" ne peut exceder ").append(Constants.FEBRUARY_DAYS).append(" jours.").toString());
                           errorMessage.setVisibility(View.VISIBLE);
                       }
                   }
                }else if(DateUtils.isLeapYear(Integer.parseInt(yearSpinner.getSelectedItem().toString()))){
                    if(daySpinner.getSelectedItemPosition() <= Constants.LEAP_FEBRUARY_DAYS){
                        correctDate = true;
                    }else{

                        if(errorMessage != null){
                            errorMessage.setText(new StringBuilder().append("Le mois de ").append(monthSpinner.getSelectedItem()).append(" de l'année ").append(yearSpinner.getSelectedItem()).append(" ne peut exceder ").append(Constants.LEAP_FEBRUARY_DAYS).append(" jours.").toString());
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    if(daySpinner.getSelectedItemPosition() <= Constants.FEBRUARY_DAYS){
                        correctDate = true;
                    }else{

                        if(errorMessage != null){
                            errorMessage.setText(new StringBuilder().append("Le mois de ").append(monthSpinner.getSelectedItem()).append(" de l'année ").append(yearSpinner.getSelectedItem()).append(" ne peut exceder ").append(Constants.FEBRUARY_DAYS).append(" jours.").toString());
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                // Any other month has no second chance: a day beyond maxDay fails with that count
                // in the message.
                if(errorMessage != null){
                    errorMessage.setText(new StringBuilder().append("").append(monthSpinner.getSelectedItem()).append(" ne peut exceder ").append(maxDay).append(" jours.").toString());
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }

        }else{
            /* All is OK. */
            correctDate = true;
        }

        // The message is hidden only on success, so a message set by a failing branch stays
        // visible.
        if(correctDate == true){
            if(errorMessage != null){
                errorMessage.setVisibility(View.GONE);
            }
        }

        return correctDate;
    }

    /**
     * Uses the same marking pattern, with the rule taken from FormUtils.isValidEmail.
     */
    public static boolean validateEmailField(EditText editText, Resources resources) {
        if (editText == null) {
            return false;
        }
        if (FormUtils.isValidEmail(editText.getText().toString())) {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit));
        } else {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
            return false;
        }
        return true;
    }

    /**
     * Runs every check instead of stopping at the first one, so both fields can be marked at once.
     * Each later failure overwrites the message, so the mismatch message beats the too-short
     * message, which beats the empty message. For example, "abc" against "abd" marks both fields
     * and shows the mismatch text. Fields are set only to the error background here, never back to
     * normal.
     */
    public static boolean validatePasswords(EditText password,
                                            EditText confirmPassword, TextView errorTextView, Resources resources) {
        boolean passwordMatch = true;
        if (password == null) {
            return false;
        }
        if (confirmPassword == null) {
            return false;
        }
        if (FormUtils.isBlank(password.getText().toString())) {

            password.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));

            passwordMatch = false;
        }

        if (FormUtils.isBlank(confirmPassword.getText().toString())) {

            confirmPassword.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));

            passwordMatch = false;
        }

        if(passwordMatch == false){
            if (errorTextView != null) {
                errorTextView.setText("Le mot de passe ne peut être vide!");
                errorTextView.setVisibility(View.VISIBLE);
            }
        }

        // The minimum length is 5; this check applies whether or not the field was already flagged
        // as blank.
        if (password.getText().toString().length() < 5) {
            if (errorTextView != null) {
                errorTextView.setText("Mot de passe trôp court!");
                errorTextView.setVisibility(View.VISIBLE);
            }
            passwordMatch = false;
            password.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
        }

        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            if (errorTextView != null) {
                errorTextView.setText("Erreur de correspondance, entre les mots de passe saisis!");
                errorTextView.setVisibility(View.VISIBLE);
            }
            passwordMatch = false;
            confirmPassword.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
        }

        // The message is hidden only when all checks passed.
        if(passwordMatch == true){
            if (errorTextView != null) {
                errorTextView.setVisibility(View.GONE);
            }
        }

        return passwordMatch;
    }

    /**
     * Uses the same marking pattern, with the rule taken from FormUtils.isValidPhone.
     */
    public static boolean validatePhoneField(EditText editText, Resources resources) {

        if (editText == null) {
            return false;
        }

        if (FormUtils.isValidPhone(editText.getText().toString())) {
         editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit));
        } else {
            editText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_edit_error));
            return false;
        }

        return true;
    }

    /**
     * Fails only when the position equals Constants.ZERO, the placeholder row. Unlike the text
     * validators, it always sets one of the two backgrounds, so a fixed selection also clears its
     * error mark.
     */
    public static boolean validateSpinnerSelection(Spinner spinner, Resources resources) {
        boolean spinnerSelected = true;
        if (spinner.getSelectedItemPosition() == Constants.ZERO) {
            spinnerSelected = false;
        }
        spinner.setBackgroundDrawable(resources.getDrawable(spinnerSelected ? R.drawable.bg_edit : R.drawable.bg_edit_error));
        return spinnerSelected;
    }

}
