package player;

/**
 * Sent through the custom-event path when the player's list of timed-text (subtitle) tracks
 * changes.
 */
public class TimedTextTrackEvent {

    public TimedTextTrackEvent() {
    }
}
