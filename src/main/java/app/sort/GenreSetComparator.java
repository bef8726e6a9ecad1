/*
 * Orders media sets by name, case-insensitively, with null names after all named sets and two null
 * names equal; MusicCountSetComparator reuses compareSets for ties.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import sort.BaseMediaSetComparator;

public class GenreSetComparator extends BaseMediaSetComparator {
    @Override
    public String getSortKey() {
        return "genres";
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MediaSet) lhs, (MediaSet) rhs);
    }

    public int compareSets(MediaSet lhs, MediaSet rhs) {
        // E.g. a null name against "Rock" returns 1, placing the null one after.
        if (lhs.getName() == null) {
            return rhs.getName() == null ? 0 : 1;
        } else {
            if (rhs.getName() == null) {
                return -1;
            }
        }
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
