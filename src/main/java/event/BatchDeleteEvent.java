package event;

import java.util.List;

/**
 * Sent through the custom-event path after download tasks were deleted; carries the deleted
 * tasks.
 */
public class BatchDeleteEvent {

    private final List files;

    public BatchDeleteEvent(List files) {
        this.files = files;
    }

    /** Builds an event for the given deleted tasks. */
    public static BatchDeleteEvent create(List files) {
        return new BatchDeleteEvent(files);
    }

    /** The deleted download tasks. */
    public List getFiles() {
        return files;
    }
}
