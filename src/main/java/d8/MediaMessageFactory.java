package d8;

/**
 * A message for the screens listening to the audio controller's custom events. Code 0 says that
 * the user finished reordering the play queue.
 */
public class MediaMessageFactory {

    /** The play queue was reordered by dragging. */
    public static final int QUEUE_REORDERED = 0;

    private final int code;

    public MediaMessageFactory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
