package format;

import java.util.Locale;

/**
 * Formats a stream's download speed for display ("512 KB/s", "1.2 MB/s"). The shown value is
 * smoothed over the last few readings so it does not jump every second.
 */
public class SpeedFormatter {
    private static final int WINDOW = 3;

    private final long[] readings = new long[WINDOW];
    private int count;
    private int next;

    /** Adds the reading (bytes per second) and returns the smoothed speed as text. */
    public synchronized String format(long bytesPerSecond) {
        readings[next] = Math.max(0, bytesPerSecond);
        next = (next + 1) % WINDOW;
        count = Math.min(WINDOW, count + 1);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += readings[i];
        }
        return toText(sum / count);
    }

    /** Forgets the earlier readings (a new stream starts). */
    public synchronized void reset() {
        count = 0;
        next = 0;
    }

    public static String toText(long bytesPerSecond) {
        if (bytesPerSecond >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
        }
        if (bytesPerSecond >= 1024) {
            return String.format(Locale.US, "%d KB/s", bytesPerSecond / 1024);
        }
        return bytesPerSecond + " B/s";
    }
}
