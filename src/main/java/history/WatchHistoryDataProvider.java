package history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.video.entity.WatchItem;

import download.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch history of played streams, newest first, one entry per URL.
 */
public final class WatchHistoryDataProvider {
    /** Entries shown in the history preview. */
    public static final int PREVIEW_COUNT = 10;

    private WatchHistoryDataProvider() {
    }

    /**
     * @param preview true for the first {@link #PREVIEW_COUNT} entries only
     */
    public static List<WatchItem> loadWatchItems(boolean preview) {
        List<WatchItem> items = new ArrayList<>();
        Cursor cursor = DownloadDatabase.get().query(DownloadDatabase.TABLE_WATCH, new String[]{"_id", "url", "name", "date"},
                null, null, null, null, "date DESC", preview ? String.valueOf(PREVIEW_COUNT) : null);
        try {
            while (cursor.moveToNext()) {
                WatchItem item = new WatchItem();
                item.setId(cursor.getInt(0));
                item.setUrl(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setDate(cursor.getLong(3));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Puts the URL at the top of the history; an entry already there keeps its name.
     */
    public static void add(String url, String name) {
        SQLiteDatabase db = DownloadDatabase.get();
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        if (db.update(DownloadDatabase.TABLE_WATCH, values, "url = ?", new String[]{url}) == 0) {
            values.put("url", url);
            values.put("name", name);
            db.insert(DownloadDatabase.TABLE_WATCH, null, values);
        }
    }

    /**
     * Stores the entry's name (the entry is found by its URL).
     */
    public static void update(WatchItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        DownloadDatabase.get().update(DownloadDatabase.TABLE_WATCH, values, "url = ?", new String[]{item.getUrl()});
    }

    public static void delete(List<WatchItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = DownloadDatabase.get();
        db.beginTransaction();
        try {
            for (WatchItem item : items) {
                db.delete(DownloadDatabase.TABLE_WATCH, "url = ?", new String[]{item.getUrl()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
