package app.player.common;

import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

import util.DateUtil;
import util.Logger;

/**
 * Formats play times, file sizes and dates for display, and measures the time of a block of work
 * in debug builds.
 */
public final class TimeFormatter {
    private static final ThreadLocal<Long> startTime = new ThreadLocal<>();

    private TimeFormatter() {
    }

    /**
     * A time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative times show as
     * "00:00".
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A size in bytes with the largest fitting unit and one decimal, e.g. "12.3 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(0, bytes) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** A time in milliseconds as a date "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return DateUtil.format(millis, "yyyy-MM-dd");
    }

    /** Starts measuring on this thread (debug builds only). */
    public static void begin() {
        if (Logger.DEBUG) {
            startTime.set(SystemClock.elapsedRealtime());
        }
    }

    /** Logs the milliseconds since begin() on this thread under the tag (debug builds only). */
    public static void end(String tag) {
        Long start = startTime.get();
        if (Logger.DEBUG && start != null) {
            Log.d(tag, "took " + (SystemClock.elapsedRealtime() - start) + " ms");
            startTime.remove();
        }
    }
}
