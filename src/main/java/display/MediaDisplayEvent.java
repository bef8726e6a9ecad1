package display;

import player2.PlaybackListener;

/**
 * Posted when the player gets a new display target (a surface, a hidden or a disabled output).
 * Screens read the target's type (3 video playing without a visible surface, 4 audio only) to
 * choose which mini controller to show.
 */
public class MediaDisplayEvent {

    private final PlaybackListener display;

    public MediaDisplayEvent(PlaybackListener display) {
        this.display = display;
    }

    /** Builds an event for the given display target. */
    public static MediaDisplayEvent create(PlaybackListener display) {
        return new MediaDisplayEvent(display);
    }

    /** The display target now attached to the player. */
    public PlaybackListener getDisplay() {
        return display;
    }
}
