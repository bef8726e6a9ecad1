package loader;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import data.MediaDatabase;

/**
 * Loads media sets with one grouped SELECT on the app's media database. Each row starts with the
 * set's key (a folder path), its item count, an album id and a sample item path; subclasses read
 * the rest in {@link #bindMediaSet}.
 */
public abstract class MediaSetLoader {

    private final int mediaType;
    private final int setId;

    /**
     * @param mediaType 0 music, 1 video
     * @param setId     the id the loaded sets get
     */
    public MediaSetLoader(int mediaType, int setId) {
        this.mediaType = mediaType;
        this.setId = setId;
    }

    protected abstract String getSql();

    protected abstract String[] getSelectionArgs();

    /**
     * Fills the set from the rest of the row.
     */
    protected abstract void bindMediaSet(Cursor cursor, MediaSet mediaSet);

    /**
     * Runs the query on the calling thread.
     */
    public List<MediaSet> load() {
        List<MediaSet> sets = new ArrayList<>();
        Cursor cursor = MediaDatabase.get().rawQuery(getSql(), getSelectionArgs());
        try {
            while (cursor.moveToNext()) {
                MediaSet set = new MediaSet(setId, cursor.getString(0), cursor.getInt(1));
                set.setPath(cursor.getString(0));
                set.setAlbumId(cursor.getLong(2));
                set.setCoverPath(cursor.getString(3));
                set.setSourceType(mediaType);
                bindMediaSet(cursor, set);
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        return sets;
    }
}
