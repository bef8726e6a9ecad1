/*
 * Orders media sets by descending count, falling back to the genre name order on equal counts.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicCountSetComparator extends GenreSetComparator {
    @Override
    public String getSortKey() {
        return "music_count";
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSets((MediaSet) lhs, (MediaSet) rhs);
    }

    @Override
    public int compareSets(MediaSet lhs, MediaSet rhs) {
        // Example: lhs count 5 and rhs count 3 give 3 - 5 = -2, so lhs sorts first.
        int n = rhs.getCount() - lhs.getCount();
        if (n == 0)
            return super.compareSets(lhs, rhs);
        return n;
    }
}
