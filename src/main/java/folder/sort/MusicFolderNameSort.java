/*
 * Orders folders alphabetically by name, ignoring case, with unnamed folders placed after all
 * named ones.
 */
package folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicFolderNameSort extends sort.BaseMediaSetComparator {
    @Override
    public String getSortKey() {
        return "music_folder_name";
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByName((MediaSet) arg0, (MediaSet) arg1);
    }

    public int compareByName(MediaSet arg0, MediaSet arg1) {
        if (arg0.getName() == null)
            return arg1.getName() == null ? 0 : 1;
        if (arg1.getName() == null)
            return -1;
        // For example, "apple" against "Banana" gives a negative result, so apple comes first.
        return arg0.getName().compareToIgnoreCase(arg1.getName());
    }
}
