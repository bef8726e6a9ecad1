/*
 * Returns the three-letter ISO country code of the context's locale. It falls back to the JVM
 * default locale when that lookup throws, and returns null if both lookups fail.
 */
package app.country;

import android.content.Context;

import util.Logger;

import java.util.Locale;

public abstract class LanguageUtils {

    private static final String TAG = "LanguageUtils";

    public static String getIso3Country(Context context) {
        String country = null;
        try {
            country = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        // An empty string is not null, so it is returned without trying the default locale.
        if (country == null) {
            try {
                return Locale.getDefault().getISO3Country();
            } catch (Exception e2) {
                Logger.d(TAG, e2);
                return country;
            }
        }
        return country;
    }
}
