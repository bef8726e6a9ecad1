package app.media;

import java.util.List;

/**
 * Result reporting of file operations that run in the background.
 */
public final class FileOperation {

    private FileOperation() {
    }

    /** Told on the main thread when an operation ends. */
    public abstract static class Callback {
        /**
         * @param done  the items the operation succeeded for
         * @param count how many succeeded
         */
        public abstract void onResult(List done, int count);
    }
}
