package events;

/**
 * Posted when the media volume changes.
 */
public class VolumeChangedEvent {

    private final int volume;

    public VolumeChangedEvent(int volume) {
        this.volume = volume;
    }

    /** Builds an event for the given volume. */
    public static VolumeChangedEvent create(int volume) {
        return new VolumeChangedEvent(volume);
    }

    /** The new stream volume. */
    public int getVolume() {
        return volume;
    }
}
