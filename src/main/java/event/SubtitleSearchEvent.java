package event;

import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import java.util.ArrayList;

/**
 * Posted when an online subtitle search ends; carries the request and its results (empty when
 * nothing was found).
 */
public class SubtitleSearchEvent {

    private final SubtitleRequest request;
    private final ArrayList results;

    public SubtitleSearchEvent(SubtitleRequest request, ArrayList results) {
        this.request = request;
        this.results = results;
    }

    /** Builds an event for the given request and results. */
    public static SubtitleSearchEvent create(SubtitleRequest request, ArrayList results) {
        return new SubtitleSearchEvent(request, results);
    }

    /** The search request. */
    public SubtitleRequest getRequest() {
        return request;
    }

    /** The found subtitles (SubtitleInfo). */
    public ArrayList getResults() {
        return results;
    }
}
