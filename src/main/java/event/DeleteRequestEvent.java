package event;

import java.util.List;

/**
 * Sent through the custom-event path when the download screen asks to delete the selected
 * download tasks; the task list shows the confirm dialog.
 */
public class DeleteRequestEvent {

    private final List files;

    public DeleteRequestEvent(List files) {
        this.files = files;
    }

    /** Builds an event for the given download tasks. */
    public static DeleteRequestEvent create(List files) {
        return new DeleteRequestEvent(files);
    }

    /** The download tasks to delete. */
    public List getFiles() {
        return files;
    }
}
