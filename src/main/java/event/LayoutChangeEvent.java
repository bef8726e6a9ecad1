package event;

/**
 * Posted when the user switches the display style of the video lists. The media type names the
 * lists concerned (1 video).
 */
public class LayoutChangeEvent {

    private final int mediaType;
    private final int displayStyle;

    public LayoutChangeEvent(int mediaType, int displayStyle) {
        this.mediaType = mediaType;
        this.displayStyle = displayStyle;
    }

    /** The media type of the lists concerned (1 video). */
    public int getMediaType() {
        return mediaType;
    }

    /** The new display style (0 grid, 1 list, 2 list with full titles). */
    public int getDisplayStyle() {
        return displayStyle;
    }
}
