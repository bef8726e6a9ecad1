package subtitle;

import com.prisario.mediaplayer.entity.MediaItem;
import java.io.File;

/**
 * Posted when the subtitle file of a video has been looked up. The subtitle file is null when
 * none was found; the charset is the text encoding detected for it.
 */
public class SubtitleLoadEvent {

    private final MediaItem item;
    private final File subtitle;
    private final String charset;

    public SubtitleLoadEvent(MediaItem item, File subtitle, String charset) {
        this.item = item;
        this.subtitle = subtitle;
        this.charset = charset;
    }

    /** Builds an event for the given video, subtitle file and charset. */
    public static SubtitleLoadEvent create(MediaItem item, File subtitle, String charset) {
        return new SubtitleLoadEvent(item, subtitle, charset);
    }

    /** The video the subtitle belongs to. */
    public MediaItem getItem() {
        return item;
    }

    /** The subtitle file, or null when none was found. */
    public File getSubtitle() {
        return subtitle;
    }

    /** The detected text encoding of the subtitle file. */
    public String getCharset() {
        return charset;
    }

    /** The path of the video, or null when the event has no video. */
    public String getPath() {
        return item == null ? null : item.getPath();
    }
}
