package event;

/**
 * A volume level handed to the video player's menu, which shows it on its volume bar.
 */
public class VolumeEvent {

    private final int value;

    public VolumeEvent(int value) {
        this.value = value;
    }

    /** Builds an event for the given volume. */
    public static VolumeEvent create(int value) {
        return new VolumeEvent(value);
    }

    /** The stream volume. */
    public int getValue() {
        return value;
    }
}
