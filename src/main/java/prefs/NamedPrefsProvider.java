/*
 * Supplies SharedPreferences by calling Context.getSharedPreferences on the caller's context, with
 * the name and mode fixed at construction.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NamedPrefsProvider implements PrefsProvider {
    private final String name;
    private final int mode;

    public NamedPrefsProvider(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    @Override
    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(name, mode);
    }
}
