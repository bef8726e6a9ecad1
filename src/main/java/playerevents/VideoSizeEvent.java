package playerevents;

/**
 * Sent through the custom-event path when the size of the playing video is known.
 */
public class VideoSizeEvent {

    private final int width;
    private final int height;

    public VideoSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Builds an event for the given video size. */
    public static VideoSizeEvent of(int width, int height) {
        return new VideoSizeEvent(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
