package app.event;

import com.prisario.mediaplayer.entity.VideoBookmark;

/**
 * Posted when a video bookmark changes. Action 0 deleted, 1 renamed.
 */
public class VideoBookmarkEvent {

    public static final int ACTION_DELETE = 0;
    public static final int ACTION_RENAME = 1;

    private final int action;
    private final VideoBookmark bookmark;

    public VideoBookmarkEvent(int action, VideoBookmark bookmark) {
        this.action = action;
        this.bookmark = bookmark;
    }

    /** Builds an event for the given action and bookmark. */
    public static VideoBookmarkEvent create(int action, VideoBookmark bookmark) {
        return new VideoBookmarkEvent(action, bookmark);
    }

    /** 0 deleted, 1 renamed. */
    public int getAction() {
        return action;
    }

    /** The changed bookmark. */
    public VideoBookmark getBookmark() {
        return bookmark;
    }
}
