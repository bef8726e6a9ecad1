package event;

import com.prisario.mediaplayer.entity.SearchInfo;

/**
 * Sent through the custom-event path when a keyword was added to the search history.
 */
public class SearchInfoAddedEvent {

    private final SearchInfo searchInfo;

    public SearchInfoAddedEvent(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    /** The added entry. */
    public SearchInfo getSearchInfo() {
        return searchInfo;
    }
}
