package event;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Posted when an online subtitle download ends. The path is the saved file, or null when the
 * download failed.
 */
public class SubtitleDownloadEvent {

    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String path;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }

    /** Builds an event for the given request, result and saved path. */
    public static SubtitleDownloadEvent create(SubtitleRequest request, SubtitleInfo info, String path) {
        return new SubtitleDownloadEvent(request, info, path);
    }

    /** The search request the subtitle was found for. */
    public SubtitleRequest getRequest() {
        return request;
    }

    /** The downloaded search result. */
    public SubtitleInfo getInfo() {
        return info;
    }

    /** The saved subtitle file, or null on failure. */
    public String getPath() {
        return path;
    }

    /** The video the subtitle was downloaded for. */
    public MediaItem getMedia() {
        return request.getMediaItem();
    }
}
