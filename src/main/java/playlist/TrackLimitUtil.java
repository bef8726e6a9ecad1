package playlist;

import android.content.Context;

import com.mine.videoplayer.R;

import prefs.PrefsHelper;

/**
 * The largest number of songs a playlist may hold, chosen in the settings. 0 means no limit.
 */
public final class TrackLimitUtil {

    /** The limits offered to the user, "no limit" first. */
    public static final int[] LIMITS = {0, 100, 200, 500, 1000};

    private static final String KEY = "playlist_track_limit";
    private static final PrefsHelper PREFS = new PrefsHelper("preference_playlist");

    private TrackLimitUtil() {
    }

    /** The stored limit, 0 for none. */
    public static int getTrackLimit() {
        return PREFS.getInt(KEY, 0);
    }

    /** Stores a new limit (0 for none). */
    public static void setTrackLimit(int limit) {
        PREFS.putInt2(KEY, Math.max(0, limit));
    }

    /** True when a playlist holding {@code count} songs may take {@code adding} more. */
    public static boolean canAdd(int count, int adding) {
        int limit = getTrackLimit();
        return limit <= 0 || count + adding <= limit;
    }

    /** The label of a limit: "No limit" or "Up to N songs". */
    public static String getLimitLabel(Context context, int limit) {
        return limit <= 0 ? context.getString(R.string.track_limit_none)
                : context.getString(R.string.track_limit_count, limit);
    }

    /** The label of the stored limit, shown as the setting's summary. */
    public static String getTrackLimitTips(Context context) {
        return getLimitLabel(context, getTrackLimit());
    }

    /** Sent to the settings screen after the limit changed. */
    public static class TrackLimitChangedEvent {
    }
}
