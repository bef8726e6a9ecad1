package watch;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the watch-history preview: a group of history entries shown together.
 */
public class WatchHistoryGroup {
    private List items = new ArrayList();

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items == null ? new ArrayList() : items;
    }
}
