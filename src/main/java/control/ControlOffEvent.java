package control;

/**
 * Sent through the custom-event path when a gesture control ends.
 */
public class ControlOffEvent {

    public ControlOffEvent() {
    }
}
