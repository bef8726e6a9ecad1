package audio;

import android.content.Context;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.equalizer.Effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The equalizer's bands and built-in presets. Band levels are in dB from -15 to 15; the sliders
 * work with fractions 0..1 of that range. There are 5 bands, or 10 in ten-band mode; levels of
 * one band layout are carried to the other by interpolating over the log of the frequency.
 */
public final class EqualizerPresets {
    public static final float MIN_LEVEL = -15f;
    public static final float MAX_LEVEL = 15f;

    private static final int[] FREQUENCIES_5 = {60, 230, 910, 3600, 14000};
    private static final int[] FREQUENCIES_10 = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private static final int[] PRESET_NAMES = {R.string.equalizer_preset_normal,
            R.string.equalizer_preset_classical, R.string.equalizer_preset_dance,
            R.string.equalizer_preset_flat, R.string.equalizer_preset_folk,
            R.string.equalizer_preset_heavy_metal, R.string.equalizer_preset_hip_hop,
            R.string.equalizer_preset_jazz, R.string.equalizer_preset_pop, R.string.equalizer_preset_rock};

    /** Five-band curves of the built-in presets, in the order of PRESET_NAMES. */
    private static final float[][] PRESET_LEVELS = {
            {3, 0, 0, 0, 3},
            {5, 3, -2, 4, 4},
            {6, 0, 2, 4, 1},
            {0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1},
            {4, 1, 9, 3, 0},
            {5, 3, 0, 1, 3},
            {4, 2, -2, 2, 5},
            {-1, 2, 5, 1, -2},
            {5, 3, -1, 3, 5}};

    private EqualizerPresets() {
    }

    /** The number of bands in use: 10 in ten-band mode, else 5. */
    public static int getBandCount() {
        return AudioBoostController.getInstance().getEqualizer().isTenBands() ? 10 : 5;
    }

    public static int[] getFrequencies(int bandCount) {
        return bandCount == 10 ? FREQUENCIES_10.clone() : FREQUENCIES_5.clone();
    }

    /** Centre frequencies (Hz) of the bands in use. */
    public static List<Integer> getBands() {
        List<Integer> bands = new ArrayList<>();
        for (int frequency : getFrequencies(getBandCount())) {
            bands.add(frequency);
        }
        return bands;
    }

    /** "60Hz", "1kHz", "3.6kHz" for the band in use at the index. */
    public static String getBandLabel(int index) {
        int[] frequencies = getFrequencies(getBandCount());
        if (index < 0 || index >= frequencies.length) {
            return "";
        }
        int hz = frequencies[index];
        if (hz < 1000) {
            return hz + "Hz";
        }
        if (hz % 1000 == 0) {
            return hz / 1000 + "kHz";
        }
        return String.format(Locale.US, "%.1fkHz", hz / 1000f);
    }

    /** Slider fraction 0..1 to a band level in dB. */
    public static float toBandValue(float ratio) {
        float clamped = Math.max(0f, Math.min(1f, ratio));
        return MIN_LEVEL + clamped * (MAX_LEVEL - MIN_LEVEL);
    }

    /** Band level in dB to a slider fraction 0..1. */
    public static float toFraction(float level) {
        float clamped = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        return (clamped - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
    }

    public static int getPresetCount() {
        return PRESET_NAMES.length;
    }

    /** The built-in presets laid out for the band count, marked as presets. */
    public static List<Effect> createPresets(Context context, int bandCount) {
        List<Effect> presets = new ArrayList<>();
        for (int i = 0; i < PRESET_NAMES.length; i++) {
            Effect effect = new Effect();
            effect.setName(context.getString(PRESET_NAMES[i]));
            effect.setPreset(true);
            effect.setLevels(resample(PRESET_LEVELS[i], bandCount));
            presets.add(effect);
        }
        return presets;
    }

    /** The level curve laid out for another band count (5 or 10). */
    public static float[] resample(float[] levels, int bandCount) {
        if (levels == null || levels.length == 0) {
            return new float[bandCount];
        }
        if (levels.length == bandCount) {
            return levels.clone();
        }
        int[] from = getFrequencies(levels.length);
        int[] to = getFrequencies(bandCount);
        float[] result = new float[bandCount];
        for (int i = 0; i < bandCount; i++) {
            result[i] = levelAt(levels, from, to[i]);
        }
        return result;
    }

    /**
     * The level of the curve at the frequency, interpolated linearly over the log of the
     * frequency between the two nearest bands; outside the bands the edge level holds.
     */
    public static float levelAt(float[] levels, int[] frequencies, double hz) {
        int count = Math.min(levels.length, frequencies.length);
        if (count == 0) {
            return 0f;
        }
        if (hz <= frequencies[0]) {
            return levels[0];
        }
        for (int i = 1; i < count; i++) {
            if (hz <= frequencies[i]) {
                double low = Math.log(frequencies[i - 1]);
                double high = Math.log(frequencies[i]);
                double t = (Math.log(hz) - low) / (high - low);
                return (float) (levels[i - 1] + (levels[i] - levels[i - 1]) * t);
            }
        }
        return levels[count - 1];
    }
}
