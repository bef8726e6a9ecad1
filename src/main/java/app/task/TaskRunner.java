package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.model.MediaOperation;

/**
 * Runs media operations one at a time on a worker thread, in the order they were submitted.
 */
public final class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MediaTaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void submit(MediaOperation operation) {
        executor.execute(operation);
    }
}
