// Stand-in for the FFmpeg trim library's time formatting (maker library, not served here).
package com.prisario.ffmpegtrimlib.util;

import java.util.Locale;

/**
 * Formats media lengths.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; 65000 gives "01:05".
     */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
