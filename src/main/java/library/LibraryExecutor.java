package library;

import executor.BackgroundExecutor;

/**
 * Runs media library work (database writes, artwork files) off the main thread.
 */
public final class LibraryExecutor {

    private LibraryExecutor() {
    }

    public static void execute(Runnable task) {
        BackgroundExecutor.getExecutor().execute(task);
    }
}
