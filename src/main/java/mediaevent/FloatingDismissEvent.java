package mediaevent;

/**
 * Sent through the custom-event path to close the floating video window.
 */
public class FloatingDismissEvent {

    public FloatingDismissEvent() {
    }
}
