/*
 * Orders folders by the last-modified time of their paths, newest first, falling back to name
 * order when the times are equal. Folders without a path go last.
 */
package folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

public class MusicFolderDateSort extends MusicFolderNameSort {
    @Override
    public String getSortKey() {
        return "music_folder_date";
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByName((MediaSet) arg0, (MediaSet) arg1);
    }

    @Override
    public void setAscending(boolean isAscending) {
        // Passes the inverse flag to the parent, so the ascending setting is flipped for this
        // sort.
        super.setAscending(!isAscending);
    }

    @Override
    public int compareByName(MediaSet arg0, MediaSet arg1) {
        if (arg0.getPath() == null)
            return arg1.getPath() == null ? 0 : 1;
        if (arg1.getPath() == null)
            return -1;
        long time0 = new File(arg0.getPath()).lastModified();
        long time1 = new File(arg1.getPath()).lastModified();
        // A positive difference means arg1 is newer, so 1 is returned and arg0 sorts after it. A
        // path that does not exist reads as time 0 through File.lastModified.
        long ret = time1 - time0;
        if (ret > 0)
            return 1;
        else if (ret < 0)
            return -1;
        return super.compareByName(arg0, arg1);
    }
}
