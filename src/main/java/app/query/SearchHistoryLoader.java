/*
 * Loads the search history from searchtb, newest date first, and turns each row into a SearchInfo
 * holding its id, name and date.
 */
package app.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.SearchInfo;

import java.util.List;

import loader.CursorListLoader;

public class SearchHistoryLoader extends CursorListLoader {

    @Override
    protected String getSql() {
        return "select * from " + "searchtb" + " order by " + "date" + " desc";
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected List parseCursor(Cursor cursor, List list) {
        // An empty cursor leaves the given list unchanged. Column indexes are looked up once,
        // before the loop.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int dateIndex = cursor.getColumnIndex("date");

            do {
                SearchInfo searchInfo = new SearchInfo();
                searchInfo.setId(cursor.getInt(idIndex));
                searchInfo.setName(cursor.getString(nameIndex));
                searchInfo.setDate(cursor.getLong(dateIndex));
                // Rows are appended to the caller's list, which is also the return value.
                list.add(searchInfo);
            } while (cursor.moveToNext());
        }
        return list;
    }
}
