/*
 * Orders media sets by name and breaks equal names with the base comparator's ascending sort
 * index. The set with id 1 is left to the base rule, which puts it first.
 */
package sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class NameComparator extends MediaSetComparator {

    @Override
    public String getSortKey() {
        return "name";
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
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive. "Zoo" sorts
        // before "apple" because capital letters have lower codes.
        int name = o1.getName().compareTo(o2.getName());
        if (name == 0) {
            return super.compareMediaSets(o1, o2);
        }
        return name;
    }
}
