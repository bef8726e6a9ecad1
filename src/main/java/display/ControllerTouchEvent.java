package display;

/**
 * Sent through the custom-event path when the user touches the video controls, so their hide
 * timer restarts.
 */
public class ControllerTouchEvent {

    public ControllerTouchEvent() {
    }
}
