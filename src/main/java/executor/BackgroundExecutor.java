package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool of background threads. getExecutor() gives the one instance: execute()
 * runs a task on a worker thread; postDelayed() runs one on the main thread after a delay. A
 * separate serial queue runs tasks one after another in the order given.
 */
public final class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private static ExecutorService queueExecutor;

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BackgroundExecutor() {
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        ThreadPoolExecutor executor = create("Background", threads);
        executor.allowCoreThreadTimeOut(true);
        pool = executor;
    }

    public static BackgroundExecutor getExecutor() {
        return instance;
    }

    /** True when called on the main (UI) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A pool of the given number of threads named "name-n"; tasks beyond them wait in an
     * unbounded queue.
     */
    public static ThreadPoolExecutor create(String name, int threads) {
        return new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    /**
     * A single worker thread: its tasks run one at a time in the order they were given.
     */
    public static synchronized Executor getQueueExecutor() {
        if (queueExecutor == null) {
            queueExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Queue"));
        }
        return queueExecutor;
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * Runs the task on the main thread after delayMillis: callers touch views in it (refresh a
     * list, show a page, move a view), so it must not run on a worker.
     */
    public void postDelayed(final Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
