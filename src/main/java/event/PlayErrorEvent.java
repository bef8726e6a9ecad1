package event;

/**
 * Reported by the audio engine when the play queue must change because of an error (the code says
 * which), and re-posted by the audio controller.
 */
public class PlayErrorEvent {

    private final int errorCode;

    public PlayErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Builds an event for the given code. */
    public static PlayErrorEvent create(int errorCode) {
        return new PlayErrorEvent(errorCode);
    }

    /** The engine's error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
