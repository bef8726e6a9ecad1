package control;

/**
 * Sent through the custom-event path while a gesture control changes its value.
 */
public class ControlValueEvent {

    private final int value;

    public ControlValueEvent(int value) {
        this.value = value;
    }

    /** The current value of the control. */
    public int getValue() {
        return value;
    }
}
