package event;

/**
 * Playback progress tick of the audio or the video player, in milliseconds.
 */
public class MusicProgressEvent {

    private final int position;

    public MusicProgressEvent(int position) {
        this.position = position;
    }

    /** Builds an event for the given play position. */
    public static MusicProgressEvent create(int position) {
        return new MusicProgressEvent(position);
    }

    /** The play position in milliseconds. */
    public int getPosition() {
        return position;
    }
}
