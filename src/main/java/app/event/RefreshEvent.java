package app.event;

/**
 * Posted (or sent through the custom-event path) when the user asks to reload the media lists.
 */
public class RefreshEvent {

    public RefreshEvent() {
    }
}
