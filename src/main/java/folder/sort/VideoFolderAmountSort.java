/*
 * Uses the same ordering as the music count sort: most items first, with ties broken by
 * case-insensitive name.
 */
package folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class VideoFolderAmountSort extends VideoFolderNameSort {
    @Override
    public String getSortKey() {
        return "video_folder_amount";
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByName((MediaSet) arg0, (MediaSet) arg1);
    }

    @Override
    public int compareByName(MediaSet arg0, MediaSet arg1) {
        // For example, counts 2 and 7 give 7 - 2 = 5, so the folder with 7 items sorts first.
        int compare = arg1.getCount() - arg0.getCount();
        if (compare == 0) {
            return super.compareByName(arg0, arg1);
        }
        return compare;
    }
}
