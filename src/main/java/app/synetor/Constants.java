/*
 * Holds app-wide constants, plus two static flags that are not final and can be changed at run
 * time by any code.
 */
package app.synetor;

import android.net.Uri;
import android.os.Environment;

public class Constants {

    public static final Integer ZERO = 0;
    public static final Integer TWO = 2;
    public static final Integer LEAP_FEBRUARY_DAYS = 29;
    public static final Integer FEBRUARY_DAYS = 28;
    public static boolean isDemoMode = false;
    public static boolean isOfflineMode = false;

    /**
     * Uri.encode turns the trailing # into %23, so both USSD codes end in the escaped form.
     */
    public static final String BALANCE_USSD_CODE = "*144*4*6*800" + Uri.encode("#");
    public static final String TOPUP_USSD_CODE = "*555*6" + Uri.encode("#");

    /**
     * Resolved once, when the class loads: the public Downloads directory followed by a synetor
     * subfolder with a trailing slash.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/synetor/";

    public static String codeKey = "code";

    public static class Titles {
        public static String MADAME = "Mme";
        public static String MONSIEUR = "Mr";
        public static String MADEMOISELLE = "Mle";
    }
}
