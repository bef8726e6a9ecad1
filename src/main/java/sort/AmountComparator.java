/*
 * Orders media sets by item count, largest first. Ties fall through DateComparator (newest first)
 * and then to ascending sort index. Any comparison that involves the set with id 1 goes to
 * DateComparator, which passes it on to the base rule that puts that set first.
 */
package sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class AmountComparator extends DateComparator {

    @Override
    public String getSortKey() {
        return "amount";
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareMediaSets((MediaSet) lhs, (MediaSet) rhs);
    }

    @Override
    public int compareMediaSets(MediaSet o1, MediaSet o2) {
        if (o1.getId() == 1 || o2.getId() == 1) {
            return super.compareMediaSets(o1, o2);
        }
        // The reversed subtraction gives descending order. Counts 12 and 4 give 4-12 = -8, so the
        // set with 12 sorts first.
        int amountCompare = o2.getCount() - o1.getCount();
        if (amountCompare == 0) {
            return super.compareMediaSets(o1, o2);
        }
        return amountCompare;
    }
}
