package event;

/**
 * Sent through the custom-event path when the show-hidden-folders setting changes, so library
 * lists reload.
 */
public class LibraryChangedEvent {

    private final boolean showHidden;

    public LibraryChangedEvent(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /** The new value of the show-hidden-folders setting. */
    public boolean isShowHidden() {
        return showHidden;
    }
}
