package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies the SharedPreferences that a PrefsHelper reads and writes.
 */
public interface PrefsProvider {
    SharedPreferences getPrefs(Context context);
}
