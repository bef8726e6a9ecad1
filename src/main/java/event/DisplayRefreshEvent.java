package event;

/**
 * Sent through the custom-event path when the video display (zoom / aspect) must be applied
 * again.
 */
public class DisplayRefreshEvent {

    public DisplayRefreshEvent() {
    }
}
