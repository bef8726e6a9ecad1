package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Hands tasks to the main (UI) thread, e.g. to show the result of background work.
 */
public final class MainThreadExecutor implements Executor {
    private static final MainThreadExecutor instance = new MainThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    /** Queues the task on the main thread's message loop. */
    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
