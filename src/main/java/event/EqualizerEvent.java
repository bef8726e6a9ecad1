package event;

/**
 * Posted when an equalizer setting changes from the video player's equalizer panel. Type 0 is the
 * balance.
 */
public class EqualizerEvent {

    private final int type;

    public EqualizerEvent(int type) {
        this.type = type;
    }

    /** What changed; 0 is the balance. */
    public int getType() {
        return type;
    }
}
