package app.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import data.MediaDatabase;
import data.MediaLibrary;
import media.hidden.HiddenMediaCursorQuery;

/**
 * The records of the media moved to the private (hidden) folder, kept in hide_media_tbl of the
 * media database. Each record keeps the item's library data, its hidden location as path and its
 * original location as source path.
 */
public final class MediaCache {

    private MediaCache() {
    }

    /**
     * The hidden items of a media type (0 music, 1 video), read fresh from the database.
     */
    @SuppressWarnings("unchecked")
    public static List<MediaItem> cache(int mediaType) {
        return new HiddenMediaCursorQuery(mediaType).load();
    }

    /**
     * Records a hidden item, or updates the record that has the same path.
     */
    public static void add(MediaItem item) {
        if (item == null || item.getPath() == null) {
            return;
        }
        SQLiteDatabase db = MediaDatabase.get();
        ContentValues values = MediaLibrary.toValues(item);
        values.put("show", item.getShow());
        String[] pathArg = {item.getPath()};
        if (db.update(MediaDatabase.TABLE_HIDDEN, values, "path = ?", pathArg) == 0) {
            db.insert(MediaDatabase.TABLE_HIDDEN, null, values);
        }
    }

    /**
     * Drops the record of an item (matched by its path).
     */
    public static void remove(MediaItem item) {
        if (item == null || item.getPath() == null) {
            return;
        }
        MediaDatabase.get().delete(MediaDatabase.TABLE_HIDDEN, "path = ?", new String[]{item.getPath()});
    }

    /**
     * Writes changed records back (matched by their record id, else by path).
     */
    public static void refresh(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = MediaDatabase.get();
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                ContentValues values = MediaLibrary.toValues(item);
                values.put("show", item.getShow());
                if (item.getId() > 0 && exists(db, item.getId())) {
                    db.update(MediaDatabase.TABLE_HIDDEN, values, "_id = ?", new String[]{String.valueOf(item.getId())});
                } else if (item.getPath() != null) {
                    db.update(MediaDatabase.TABLE_HIDDEN, values, "path = ?", new String[]{item.getPath()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean exists(SQLiteDatabase db, int id) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + MediaDatabase.TABLE_HIDDEN + " WHERE _id = ?",
                new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
