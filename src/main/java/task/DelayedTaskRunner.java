package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread after a delay, keyed by name: scheduling a task under a key that
 * still has one pending replaces it, so a burst of calls runs only the last task once.
 */
public final class DelayedTaskRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    private DelayedTaskRunner() {
    }

    /**
     * Runs the task on the main thread in delayMillis, cancelling any task pending under key.
     */
    public static void runDelayed(final String key, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                task.run();
            }
        };
        synchronized (pending) {
            Runnable old = pending.put(key, wrapper);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.postDelayed(wrapper, delayMillis);
    }

    /** Drops the task pending under key, if any. */
    public static void cancel(String key) {
        synchronized (pending) {
            Runnable old = pending.remove(key);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
    }
}
