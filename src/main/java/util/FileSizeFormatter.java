/*
 * Turns a byte count into readable size text through Android's Formatter.formatFileSize.
 */
package util;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
