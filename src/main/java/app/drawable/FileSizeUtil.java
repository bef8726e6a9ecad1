/*
 * Formats a byte count with Android's Formatter and upper-cases it, so a "kB" suffix becomes "KB".
 */
package app.drawable;

import android.content.Context;
import android.text.format.Formatter;

public abstract class FileSizeUtil {
    public static String formatFileSize(Context context, long size) {
        String result = Formatter.formatFileSize(context, size);
        return result != null ? result.toUpperCase() : result;
    }
}
