package data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.SearchInfo;

import java.util.List;

import app.query.SearchHistoryLoader;

/**
 * The search history table (searchtb) of the media database: one row per keyword with the time
 * it was last searched.
 */
public final class SearchInfoDao {

    private SearchInfoDao() {
    }

    /**
     * Every entry, newest first.
     */
    @SuppressWarnings("unchecked")
    public static List<SearchInfo> queryAll() {
        return new SearchHistoryLoader().load();
    }

    /**
     * Stores a searched keyword (a keyword searched again moves to the top).
     *
     * @return the entry as stored
     */
    public static SearchInfo insert(String keyword) {
        SQLiteDatabase db = MediaDatabase.get();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("date", now);
        if (db.update(MediaDatabase.TABLE_SEARCH, values, "name = ?", new String[]{keyword}) == 0) {
            values.put("name", keyword);
            db.insert(MediaDatabase.TABLE_SEARCH, null, values);
        }
        SearchInfo info = new SearchInfo();
        info.setName(keyword);
        info.setDate(now);
        return info;
    }

    public static void delete(SearchInfo info) {
        MediaDatabase.get().delete(MediaDatabase.TABLE_SEARCH, "name = ?", new String[]{String.valueOf(info.getName())});
    }
}
