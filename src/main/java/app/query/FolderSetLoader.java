/*
 * Loads the media set for one folder with a single aggregate SQL query, then fills in its date,
 * size and display name from the result row. The constructor passes 1 and the type to
 * MediaSetLoader as given.
 */
package app.query;

import android.database.Cursor;

import app.player.common.MediaItemUtils;

import com.prisario.mediaplayer.entity.MediaSet;
import com.mine.videoplayer.R;

import loader.MediaSetLoader;

import util.AppContext;
import util.PathUtil;

public class FolderSetLoader extends MediaSetLoader {
    private String folderPath;

    public FolderSetLoader(int type, String folderPath) {
        super(1, type);
        this.folderPath = folderPath;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    /**
     * Returns one grouped row for the folder: its count, album_id fixed at 0, a path, the newest
     * date and the total size. It counts only rows of type 1 that are shown and larger than the
     * minimum file size; for example, a folder /a/b's becomes '/a/b''s'.
     */
    @Override
    protected String getSql() {
        // Single quotes in the path are doubled so it stays inside the SQL string literal
        return "select folder_path, count(folder_path), 0 as album_id, path, max(date),sum(size) from mediatbl "
                + " where " + "type" + " = " + 1 + " and " + "show" + " = " + 1 + " and " + "size"
                + " > " + MediaItemUtils.getMinFileSize() + " and " + "folder_path" + " = '"
                + String.valueOf(folderPath).replace("'", "''") + "' group by " + "folder_path";
    }

    @Override
    protected void bindMediaSet(Cursor cursor, MediaSet mediaSet) {
        // Columns 4 and 5 are max(date) and sum(size) in the select list of getSql.
        mediaSet.setDate(cursor.getLong(4));
        mediaSet.setSize(cursor.getLong(5));
        // The root set takes the storage name string; any other set takes the last segment of its
        // path.
        mediaSet.setName(mediaSet.isRoot() ? AppContext.getInstance().getApplication().getString(R.string.storage_name) : PathUtil.getFileName(mediaSet.getPath()));
    }
}
