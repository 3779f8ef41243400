/*
 * Computes a short code for each certificate the running app was signed with. getAppSignatures
 * looks up the app's own signatures through the PackageManager of the wrapped Context. computeHash
 * then turns the package name plus one signature into an 11-character Base64 string. Failures are
 * logged, so the returned list may be partial or empty.
 */
package app.synetor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import android.support.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper extends ContextWrapper{

    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    public AppSignatureHelper(Context context) {
        super(context);
    }


    /**
     * Returns one code per signature, in the order PackageManager reports them. A signature whose
     * digest yields null is skipped, and any exception is caught, so the caller gets whatever
     * codes were gathered, possibly none.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            String packageName = getPackageName();
            @SuppressLint("PackageManagerGetSignatures")
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = computeHash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Package not found", e);
        }

        return appCodes;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static @Nullable String computeHash(String packageName, String signature) {
        // The digest input is the package name, one space, then the signature text produced by
        // toCharsString.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            Integer FLAGS = Base64.NO_PADDING | Base64.NO_WRAP;
            // Keeps the first 9 of the 32 SHA-256 bytes. 9 bytes are 72 bits, which Base64 encodes
            // as exactly 12 characters with no padding; the next step cuts that to 11.
            byte[] ans = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            String hash = Base64.encodeToString(ans, FLAGS);
            hash = hash.substring(0, 11);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm Exception", e);
        }
        return null;
    }
}
