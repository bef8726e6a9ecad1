package playerevents;

/**
 * Posted when the user starts or pauses playback through a controller.
 */
public class PlayStateEvent {

    private final boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    /** True when playback was started. */
    public boolean isPlaying() {
        return playing;
    }
}
