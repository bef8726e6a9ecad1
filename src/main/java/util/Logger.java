package util;

import android.util.Log;

/**
 * The app's debug switch and small logging helpers over android.util.Log.
 */
public final class Logger {
    /** True in debug builds: extra diagnostics are written to the log. */
    public static boolean DEBUG = false;

    private static final String TAG = "App";

    private Logger() {
    }

    /**
     * Logs a caught exception under the tag. Exceptions are always logged, at warning level.
     */
    public static void d(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    /**
     * Logs a debug message; only written while DEBUG is on.
     */
    public static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
