package event;

/**
 * Sent through the custom-event path after media were deleted.
 */
public class MediaDeleteEvent {

    public MediaDeleteEvent() {
    }
}
