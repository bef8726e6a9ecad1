package audio;

import android.content.Context;
import android.content.SharedPreferences;

import app.audio.EqualizerData;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.equalizer.Effect;

import org.json.JSONArray;
import org.json.JSONException;

import util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer's effects and which one is in use. The list holds the custom effect at index 0
 * (what the user set band by band), then the built-in presets, then the effects the user saved.
 * Moving a band switches to the custom effect. Every change is applied to the audio effects and
 * announced with a ChangeEvent on the bus. Index, custom levels and the ten-band mode are kept in
 * the preferences.
 */
public class EqualizerState {
    private static final String PREFS = "equalizer_state";

    private final SharedPreferences prefs;
    private final List<Effect> effects = new ArrayList<>();
    private float[] customLevels;
    private int presetIndex;
    private boolean tenBands;

    EqualizerState() {
        Context context = AppContext.getInstance().getContext();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        tenBands = prefs.getBoolean("ten_bands", false);
        customLevels = readLevels(prefs.getString("custom_levels", null), getBandCountInUse());
        presetIndex = prefs.getInt("preset_index", 1);
        rebuild();
    }

    private int getBandCountInUse() {
        return tenBands ? 10 : 5;
    }

    private static float[] readLevels(String json, int bandCount) {
        if (json == null) {
            return new float[bandCount];
        }
        try {
            JSONArray array = new JSONArray(json);
            float[] levels = new float[array.length()];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (float) array.getDouble(i);
            }
            return EqualizerPresets.resample(levels, bandCount);
        } catch (JSONException e) {
            return new float[bandCount];
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (float level : customLevels) {
            try {
                array.put((double) level);
            } catch (JSONException ignored) {
                array.put(0);
            }
        }
        prefs.edit().putBoolean("ten_bands", tenBands).putInt("preset_index", presetIndex)
                .putString("custom_levels", array.toString()).apply();
    }

    /** Builds the effect list for the current band layout. */
    private void rebuild() {
        Context context = AppContext.getInstance().getContext();
        int bandCount = getBandCountInUse();
        effects.clear();
        Effect custom = new Effect();
        custom.setName(context.getString(R.string.equalizer_custom));
        custom.setPreset(false);
        custom.setLevels(customLevels);
        effects.add(custom);
        effects.addAll(EqualizerPresets.createPresets(context, bandCount));
        for (Effect effect : EqualizerData.getEffects()) {
            effect.setLevels(EqualizerPresets.resample(effect.getLevels(), bandCount));
            effects.add(effect);
        }
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).setIndex(i);
        }
        if (presetIndex < 0 || presetIndex >= effects.size()) {
            presetIndex = 0;
        }
    }

    public synchronized boolean isTenBands() {
        return tenBands;
    }

    /** Switches between 5 and 10 bands; every curve is carried over to the new bands. */
    public void toggleTenBands() {
        synchronized (this) {
            tenBands = !tenBands;
            customLevels = EqualizerPresets.resample(customLevels, getBandCountInUse());
            rebuild();
            save();
        }
        changed(new ChangeEvent(true, false, false, true));
    }

    public synchronized int getPresetIndex() {
        return presetIndex;
    }

    /** The effect in use. */
    public synchronized Effect getCurrent() {
        return effects.get(presetIndex);
    }

    public synchronized int getEffectCount() {
        return effects.size();
    }

    public synchronized Effect getEffect(int index) {
        return effects.get(index);
    }

    /** A copy of the effect list. */
    public synchronized List<Effect> getEffects() {
        return new ArrayList<>(effects);
    }

    /** Level in dB of the band of the effect in use. */
    public synchronized float getBandLevel(int band) {
        float[] levels = getCurrent().getLevels();
        return band >= 0 && band < levels.length ? levels[band] : 0f;
    }

    /** Levels of the effect in use, one per band. */
    public synchronized float[] getLevels() {
        return getCurrent().getLevels().clone();
    }

    /** Makes the effect at the index the one in use. */
    public void selectEffect(int index) {
        synchronized (this) {
            if (index < 0 || index >= effects.size()) {
                return;
            }
            presetIndex = index;
            save();
        }
        changed(new ChangeEvent(true, false, false, true));
    }

    /**
     * Sets one band. When another effect is in use, its curve is first copied into the custom
     * effect, which then becomes the effect in use.
     */
    public void setBandValue(int band, float level) {
        boolean switched;
        synchronized (this) {
            if (band < 0 || band >= customLevels.length) {
                return;
            }
            switched = presetIndex != 0;
            if (switched) {
                customLevels = EqualizerPresets.resample(getCurrent().getLevels(), getBandCountInUse());
                presetIndex = 0;
            }
            customLevels[band] = Math.max(EqualizerPresets.MIN_LEVEL, Math.min(EqualizerPresets.MAX_LEVEL, level));
            effects.get(0).setLevels(customLevels);
            save();
        }
        changed(new ChangeEvent(switched, false, false, false));
    }

    /** Saves the effect as a user effect and makes it the one in use. */
    public void addEffect(Effect effect) {
        synchronized (this) {
            effect.setLevels(EqualizerPresets.resample(effect.getLevels(), getBandCountInUse()));
            EqualizerData.addEffect(effect);
            rebuild();
            presetIndex = effects.size() - 1;
            save();
        }
        changed(new ChangeEvent(true, false, true, false));
    }

    /** Renames the saved effect (matched by its current name). */
    public void renameEffect(Effect effect, String name) {
        synchronized (this) {
            if (!EqualizerData.renameEffect(effect.getName(), name)) {
                return;
            }
            effect.setName(name);
            rebuild();
        }
        changed(new ChangeEvent(true, false, false, false));
    }

    /** A name no saved effect has yet: the default name with the first free number. */
    public String createDefaultName(Context context) {
        List<Effect> saved = EqualizerData.getEffects();
        for (int number = saved.size() + 1; ; number++) {
            String name = context.getString(R.string.equalizer_effect_default_name, number);
            boolean used = false;
            for (Effect effect : saved) {
                if (name.equalsIgnoreCase(effect.getName())) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return name;
            }
        }
    }

    /** Flat custom curve in use. */
    void reset() {
        synchronized (this) {
            customLevels = new float[getBandCountInUse()];
            rebuild();
            presetIndex = 0;
            save();
        }
        changed(new ChangeEvent(true, false, false, true));
    }

    private void changed(ChangeEvent event) {
        AudioBoostController.getInstance().onEqualizerChanged(event);
    }

    /**
     * Posted on the bus when the equalizer changes: which effect is in use (or the effect list),
     * whether it is on, whether an effect was added, and whether all band values changed.
     */
    public static class ChangeEvent {
        private final boolean presetChanged;
        private final boolean enabledChanged;
        private final boolean effectAdded;
        private final boolean bandsChanged;

        public ChangeEvent(boolean presetChanged, boolean enabledChanged, boolean effectAdded, boolean bandsChanged) {
            this.presetChanged = presetChanged;
            this.enabledChanged = enabledChanged;
            this.effectAdded = effectAdded;
            this.bandsChanged = bandsChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isEffectAdded() {
            return effectAdded;
        }

        public boolean isBandsChanged() {
            return bandsChanged;
        }
    }
}
