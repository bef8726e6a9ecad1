package util;

import android.util.Log;

/**
 * Text forms of exceptions for log lines.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** The full stack trace of the throwable, causes included. */
    public static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
