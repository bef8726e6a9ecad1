package event;

import player2.PlayCompleteInfo;

/**
 * Posted by the video controller when playback ends: after the last item, or when an item could
 * not be played. The info gives the item and the error code (0 none, 5 no permission to open the
 * file).
 */
public class PlayCompleteEvent {

    private final boolean completed;
    private final PlayCompleteInfo info;

    public PlayCompleteEvent(boolean completed, PlayCompleteInfo info) {
        this.completed = completed;
        this.info = info;
    }

    /** True when the item ended by itself or failed, false when the queue was stopped. */
    public boolean isCompleted() {
        return completed;
    }

    /** The item and error of the completion. */
    public PlayCompleteInfo getInfo() {
        return info;
    }
}
