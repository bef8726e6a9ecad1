package event;

/**
 * Sent through the custom-event path when watch history entries were deleted.
 */
public class WatchHistoryChangedEvent {

    public WatchHistoryChangedEvent() {
    }
}
