package control;

/**
 * Sent through the custom-event path when a gesture control (volume, brightness, seek) starts.
 */
public class ControlOnEvent {

    public ControlOnEvent() {
    }
}
