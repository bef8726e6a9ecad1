package sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the comparators that order media sets (playlists, folders, albums, artists, genres).
 * Each subclass names its order with a key, the value the sort settings store. The direction is
 * applied by {@link #sort(List)}: a descending comparator lists in reverse.
 */
public abstract class BaseMediaSetComparator implements Comparator<Object> {

    private boolean ascending = true;

    /**
     * The key under which this order is stored in the sort settings.
     */
    public String getSortKey() {
        return "default";
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * Sorts the list in place with this order and direction.
     */
    @SuppressWarnings("unchecked")
    public void sort(List list) {
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, this);
        if (!ascending) {
            Collections.reverse(list);
        }
    }
}
