/*
 * Orders folders by item count, largest first, with name order breaking ties.
 */
package folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicFolderAmountSort extends MusicFolderNameSort {
    @Override
    public String getSortKey() {
        return "music_folder_amount";
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByName((MediaSet) arg0, (MediaSet) arg1);
    }

    @Override
    public int compareByName(MediaSet arg0, MediaSet arg1) {
        // Subtracting arg0's count from arg1's puts larger counts first. For example, counts 5 and
        // 3 give 3 - 5 = -2, so the folder with 5 items sorts first.
        int compare = arg1.getCount() - arg0.getCount();
        if (compare == 0) {
            return super.compareByName(arg0, arg1);
        }
        return compare;
    }
}
