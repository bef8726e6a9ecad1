/*
 * Wraps a PrefsProvider with typed reads and writes that resolve the SharedPreferences again on
 * every call, using the Application held by AppContext. With no Application available, contains
 * returns false, the getters return the caller's default and writes do nothing. Every write ends
 * in Editor.apply, so the disk write is asynchronous. putAll, applyChangesWithRemovals and remove
 * all funnel into applyChanges.
 */
package prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrefsHelper {
    private final PrefsProvider provider;

    public PrefsHelper(PrefsProvider provider) {
        this.provider = provider;
    }

    /**
     * A named file opened with Context.MODE_PRIVATE.
     */
    public PrefsHelper(String name) {
        this(new NamedPrefsProvider(name, Context.MODE_PRIVATE));
    }

    /**
     * Returns null rather than throwing when AppContext has no Application yet; every other method
     * checks for that null.
     */
    public SharedPreferences getPreferences() {
        Application context = AppContext.getInstance().getApplication();
        if (context != null) {
            return provider.getPrefs(context);
        }
        return null;
    }

    public boolean contains(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return false;
        }
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue){
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue){
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue){
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue){
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * Each put*2 method opens its own editor, so writing several keys this way queues one apply
     * per key, whereas applyChanges batches them into one.
     */
    public void putInt2(String key, int value){
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void putLong2(String key, long value){
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }
    public void putBoolean2(String key, boolean value){
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void putFloat2(String key, float value){
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public void putString2(String key, String value){
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Removals are queued only for keys already present, so removing only absent keys causes no
     * apply. Map values reach the editor by runtime type, and types other than Integer, Boolean,
     * String, Float, Long and Set are skipped, yet any non-empty map still triggers apply.
     * Example: {"a": 1, "b": 2.0} writes a as an int, skips the Double b and still applies.
     */
    public void applyChanges(Map<String, Object> map,
                             List<String> removecKeyList) {

        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }

        // Editor performs removals before puts whatever the call order, so a key that is both
        // removed and in the map ends with the map's value.
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        if (removecKeyList != null && !removecKeyList.isEmpty()) {
            for (String key : removecKeyList) {
                if (prefs.contains(key)) {
                    editor.remove(key);
                    changed = true;
                }
            }
        }

        if (map != null && !map.isEmpty()) {
            changed = true;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    editor.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) entry.getValue());
                } else if (entry.getValue() instanceof Set<?>) {
                    // The Set is cast without checking its elements; putStringSet expects String
                    // members.
                    editor.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
                }
            }
        }

        if (changed) {
            editor.apply();
        }
    }

    public void putAll(Map<String, Object> map) {
        // An empty removal list means only the map is written.
        applyChanges(map, new ArrayList<>(0));
    }

    /**
     * A null or empty varargs array becomes an empty list, so applyChanges skips its removal loop.
     */
    public void applyChangesWithRemovals(Map<String, Object> map, String... removecKeys) {
        List<String> removecKeyList;

        if (removecKeys != null && removecKeys.length > 0) {
            removecKeyList = Arrays.asList(removecKeys);
        } else {
            removecKeyList = new ArrayList<>(0);
        }

        applyChanges(map, removecKeyList);
    }

    public void remove(String... removecKeys) {
        // A null map means only keys that already exist are removed; if none exist, nothing is
        // applied.
        applyChangesWithRemovals(null, removecKeys);
    }
}
