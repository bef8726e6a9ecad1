package g6;

import mode.PlayMode;

/**
 * Posted when the play mode (order and repeat) of a player changes. Receivers usually re-read the
 * mode from the controller.
 */
public class ModeEvent {

    private final PlayMode mode;

    public ModeEvent(PlayMode mode) {
        this.mode = mode;
    }

    /** Builds an event for the given play mode. */
    public static ModeEvent create(PlayMode mode) {
        return new ModeEvent(mode);
    }

    /** The new play mode. */
    public PlayMode getMode() {
        return mode;
    }
}
