package event;

/**
 * Sent through the custom-event path to pause or resume all downloads.
 */
public class DownloadToggleEvent {

    private final boolean pause;

    public DownloadToggleEvent(boolean pause) {
        this.pause = pause;
    }

    /** Builds an event that pauses (true) or resumes (false) all downloads. */
    public static DownloadToggleEvent create(boolean pause) {
        return new DownloadToggleEvent(pause);
    }

    /** True to pause all downloads, false to resume them. */
    public boolean isPause() {
        return pause;
    }
}
