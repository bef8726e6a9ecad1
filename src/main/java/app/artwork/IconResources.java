/*
 * Maps media set ids to drawable resource ids. Fixed negative ids and the id 1 each get their own
 * icon, and every other id falls back to a generic playlist icon. The list table and the flagged
 * table are identical and never read their boolean argument. The playlist table swaps in
 * playlist-styled drawables for -6, 1, -2, -3, -11 and the fallback.
 */
package app.artwork;

import com.mine.videoplayer.R;

public abstract class IconResources {

    // Maps a media set id to its list icon.
    public static int getListIconRes(int set, boolean changed) {
        // Ids are tested one at a time in order, so an unknown id such as 7 passes every test and
        // reaches the fallback below.
        if (set == -1)
            return R.drawable.vector_icon_music;
        if (set == -5)
            return R.drawable.vector_icon_albums;
        if (set == -4)
            return R.drawable.vector_icon_singer;
        if (set == -8)
            return R.drawable.vector_icon_genres;
        if (set == -6)
            return R.drawable.vector_icon_folder;
        if (set == -17)
            return R.drawable.vector_default_hidden_folder;
        if (set == 1)
            return R.drawable.ic_favorite;
        if (set == -2)
            return R.drawable.ic_recentplay;
        if (set == -3)
            return R.drawable.ic_recentadd;
        if (set == -11)
            return R.drawable.ic_mostplay;
        return R.drawable.ic_playlist;
    }

    public static int getListIcon(int set) {
        // Passes false, which has no effect because the boolean is never read.
        return getListIconRes(set, false);
    }

    // Maps a media set id to its playlist icon.
    public static int getPlaylistIcon(int set) {
        if (set == -1)
            return R.drawable.vector_icon_music;
        if (set == -5)
            return R.drawable.vector_icon_albums;
        if (set == -4)
            return R.drawable.vector_icon_singer;
        if (set == -8)
            return R.drawable.vector_icon_genres;
        // This differs from the list table, where -6 gives vector_icon_folder.
        if (set == -6)
            return R.drawable.vector_playlist_folder;
        if (set == -17)
            return R.drawable.vector_default_hidden_folder;
        if (set == 1)
            return R.drawable.vector_playlist_favorite;
        if (set == -2)
            return R.drawable.vector_playlist_recent_play;
        if (set == -3)
            return R.drawable.vector_playlist_recent_add;
        if (set == -11)
            return R.drawable.vector_playlist_most_play;
        // The fallback for any unlisted id, including 0 and positive ids other than 1.
        return R.drawable.vector_playlist_icon;
    }

    /**
     * This is the same drawable that the list table returns for -6.
     */
    public static int getFolderIcon() {
        return R.drawable.vector_icon_folder;
    }

    /**
     * This returns exactly what getListIconRes returns for the same id.
     */
    public static int getListIconFlagged(int set, boolean changed) {
        if (set == -1)
            return R.drawable.vector_icon_music;
        if (set == -5)
            return R.drawable.vector_icon_albums;
        if (set == -4)
            return R.drawable.vector_icon_singer;
        if (set == -8)
            return R.drawable.vector_icon_genres;
        if (set == -6)
            return R.drawable.vector_icon_folder;
        if (set == -17)
            return R.drawable.vector_default_hidden_folder;
        if (set == 1)
            return R.drawable.ic_favorite;
        if (set == -2)
            return R.drawable.ic_recentplay;
        if (set == -3)
            return R.drawable.ic_recentadd;
        if (set == -11)
            return R.drawable.ic_mostplay;
        return R.drawable.ic_playlist;
    }
}
