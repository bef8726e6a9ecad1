package feature;

import android.os.Build;

/**
 * Device features that settings depend on.
 */
public final class FeatureUtil {

    /** The ten-band equalizer (needs the dynamics processing effect, Android 9 and later). */
    public static final int FEATURE_TEN_BANDS = 1;

    private FeatureUtil() {
    }

    public static boolean isFeatureEnabled(int feature) {
        if (feature == FEATURE_TEN_BANDS) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }
        return false;
    }
}
