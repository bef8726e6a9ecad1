// Stand-in for the stored-number setting of the maker's remote-config library
// (remote.LongStore), which is not part of this project.
package remote;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * A stored number of the remote configuration, e.g. the version of the configuration installed
 * last. Kept in SharedPreferences; subclasses may keep it elsewhere.
 */
public class LongStore {
    private static final String PREFS = "remote_config";
    private final String key;

    public LongStore() {
        this("config_version");
    }

    public LongStore(String key) {
        this.key = key;
    }

    public long getLongValue() {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    public void setLongValue(long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
