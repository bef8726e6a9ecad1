/*
 * Orders media sets newest first by date and breaks ties with the base comparator's ascending sort
 * index. The set with id 1 is always passed to the base rule.
 */
package sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class DateComparator extends MediaSetComparator {


    @Override
    public String getSortKey() {
        return "default";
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
        // Only the sign of the long difference is used, which avoids narrowing it to an int. Dates
        // 100 and 200 give 200-100 > 0, so the method returns 1 and the older o1 sorts after o2.
        long time = o2.getDate() - o1.getDate();
        if (time > 0) {
            return 1;
        }
        if (time < 0) {
            return -1;
        }
        return super.compareMediaSets(o1, o2);
    }
}
