/*
 * Stores user equalizer effects as one JSON array string in a private preferences file; each entry
 * is an object with a name and a levels array of numbers. Every change reads the whole array back
 * into new Effect objects, edits that list and writes the whole array again. The public methods
 * are synchronized on the class so these read-modify-write steps do not interleave.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.mediaplayer.equalizer.Effect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the equalizer effects the user saved: name and band levels of each, kept as JSON in
 * the app's preferences, in the order they were saved.
 */
public final class EqualizerData {
    private static final String PREFS = "equalizer_effects";
    private static final String KEY = "effects";

    private EqualizerData() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved effects (new copies on every call). */
    public static synchronized List<Effect> getEffects() {
        List<Effect> effects = new ArrayList<>();
        try {
            // A missing key reads as an empty array, giving no effects.
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray levelArray = object.getJSONArray("levels");
                float[] levels = new float[levelArray.length()];
                for (int j = 0; j < levels.length; j++) {
                    levels[j] = (float) levelArray.getDouble(j);
                }
                Effect effect = new Effect();
                effect.setName(object.getString("name"));
                effect.setPreset(false);
                effect.setLevels(levels);
                effects.add(effect);
            }
        } catch (JSONException e) {
            // One malformed entry discards them all, so the result is empty rather than partial.
            effects.clear();
        }
        return effects;
    }

    private static void save(List<Effect> effects) {
        JSONArray array = new JSONArray();
        try {
            for (Effect effect : effects) {
                JSONObject object = new JSONObject();
                object.put("name", effect.getName());
                JSONArray levels = new JSONArray();
                for (float level : effect.getLevels()) {
                    levels.put((double) level);
                }
                object.put("levels", levels);
                array.put(object);
            }
        } catch (JSONException e) {
            // Nothing is written when an entry cannot be encoded, such as a non-finite level that
            // JSONArray rejects; the stored array stays as it was.
            return;
        }
        // apply writes to disk in the background; the in-memory preferences already hold the new
        // string for the next getEffects.
        prefs().edit().putString(KEY, array.toString()).apply();
    }

    /** Appends the effect as a user effect. */
    public static synchronized void addEffect(Effect effect) {
        List<Effect> effects = getEffects();
        // Marks the caller's own object as a user effect, not just the stored copy.
        effect.setPreset(false);
        effects.add(effect);
        save(effects);
    }

    /** Gives the saved effect named oldName the new name; false when there is none. */
    public static synchronized boolean renameEffect(String oldName, String newName) {
        List<Effect> effects = getEffects();
        for (Effect effect : effects) {
            // Only the first effect with that name is renamed; entries with a null name never
            // match.
            if (effect.getName() != null && effect.getName().equals(oldName)) {
                effect.setName(newName);
                save(effects);
                return true;
            }
        }
        return false;
    }
}
