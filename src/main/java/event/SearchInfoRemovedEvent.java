package event;

import com.prisario.mediaplayer.entity.SearchInfo;

/**
 * Sent through the custom-event path when a keyword was removed from the search history.
 */
public class SearchInfoRemovedEvent {

    private final SearchInfo searchInfo;

    public SearchInfoRemovedEvent(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    /** The removed entry. */
    public SearchInfo getSearchInfo() {
        return searchInfo;
    }
}
