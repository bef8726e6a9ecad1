/*
 * Base ordering for media sets: the set whose id is 1 always sorts first, and all others follow in
 * ascending sort index. The date, amount and name comparators fall back to this rule on ties and
 * whenever the id-1 set is involved.
 */
package sort;

import com.prisario.mediaplayer.entity.MediaSet;

import sort.BaseMediaSetComparator;

public class MediaSetComparator extends BaseMediaSetComparator {


    @Override
    public String getSortKey() {
        return "default";
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareMediaSets((MediaSet) lhs, (MediaSet) rhs);
    }

    public int compareMediaSets(MediaSet o1, MediaSet o2) {
        if (o1.getId() == 1) {
            return -1;
        }
        if (o2.getId() == 1) {
            return 1;
        }
        // Smaller sort indexes come first. Indexes 3 and 7 give -4, so the set with index 3 sorts
        // ahead.
        return o1.getSortIndex() - o2.getSortIndex();
    }

}
