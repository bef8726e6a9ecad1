package subtitle;

/**
 * Posted when the subtitle offset of the playing video changes, so the subtitle view redraws at
 * the current position.
 */
public class SubtitleChangedEvent {

    public SubtitleChangedEvent() {
    }

    /** Builds a new event. */
    public static SubtitleChangedEvent create() {
        return new SubtitleChangedEvent();
    }
}
