package util;

import android.os.Handler;
import android.os.Looper;

/**
 * The shared handler of the main thread, for posting work to the UI thread from anywhere.
 */
public final class MainHandler extends Handler {
    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    /** Drops pending posts of the runnable. */
    public void remove(Runnable runnable) {
        removeCallbacks(runnable);
    }
}
