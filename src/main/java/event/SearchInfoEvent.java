package event;

import com.prisario.mediaplayer.entity.SearchInfo;

/**
 * Sent through the custom-event path when a search history entry is picked.
 */
public class SearchInfoEvent {

    private final SearchInfo searchInfo;

    public SearchInfoEvent(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    /** Builds an event for the given entry. */
    public static SearchInfoEvent create(SearchInfo searchInfo) {
        return new SearchInfoEvent(searchInfo);
    }

    /** The picked entry. */
    public SearchInfo getSearchInfo() {
        return searchInfo;
    }
}
