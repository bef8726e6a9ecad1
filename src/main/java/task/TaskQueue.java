package task;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on its own background thread, in the order they were given.
 * A PlayerTask replaces a pending (not yet started) PlayerTask of the same type, so a burst of
 * seeks or play/pause toggles only runs the last one.
 */
public class TaskQueue {
    private final Object lock = new Object();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private ExecutorService worker = newWorker();
    private boolean draining;
    private volatile boolean running;

    private static ExecutorService newWorker() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "TaskQueue");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (lock) {
            if (task instanceof PlayerTask && ((PlayerTask) task).isReplaceable()) {
                int type = ((PlayerTask) task).getType();
                Iterator<Runnable> iterator = pending.iterator();
                while (iterator.hasNext()) {
                    Runnable queued = iterator.next();
                    if (queued instanceof PlayerTask && ((PlayerTask) queued).getType() == type) {
                        iterator.remove();
                    }
                }
            }
            pending.add(task);
            if (!draining) {
                draining = true;
                final ExecutorService current = worker;
                current.execute(() -> drain(current));
            }
        }
    }

    private void drain(ExecutorService owner) {
        while (true) {
            Runnable task;
            synchronized (lock) {
                // A reset gave the queue a new worker; this one only finishes its current task.
                if (owner != worker) {
                    return;
                }
                task = pending.poll();
                if (task == null) {
                    draining = false;
                    return;
                }
                running = true;
            }
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("TaskQueue", "task failed", t);
            } finally {
                synchronized (lock) {
                    // After a reset the flag belongs to the new worker.
                    if (owner == worker) {
                        running = false;
                    }
                }
            }
        }
    }

    /** True while a task is executing. */
    public boolean isRunning() {
        return running;
    }

    /**
     * Drops every pending task and moves the queue to a fresh thread, so new tasks do not wait for
     * a task that is still running (for example a stream that blocks while connecting).
     */
    public void reset() {
        synchronized (lock) {
            pending.clear();
            ExecutorService old = worker;
            worker = newWorker();
            draining = false;
            running = false;
            old.shutdown();
        }
    }

    /** A task that carries a name, for code that identifies queued work by name. */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
