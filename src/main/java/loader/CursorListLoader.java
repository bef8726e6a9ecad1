package loader;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import data.MediaDatabase;

/**
 * Runs one SELECT statement on the app's media database and turns the rows into a list.
 * Subclasses give the statement, its arguments and the row parsing.
 */
public abstract class CursorListLoader {

    /**
     * The complete SELECT statement; values go in as "?" with {@link #getSelectionArgs()}.
     */
    protected abstract String getSql();

    protected String[] getSelectionArgs() {
        return null;
    }

    /**
     * The columns to keep from the statement's rows; null keeps all of them.
     */
    protected String[] getProjection() {
        return null;
    }

    /**
     * Adds the items of the cursor's rows to the list and returns it.
     */
    protected abstract List parseCursor(Cursor cursor, List list);

    /**
     * Runs the statement on the calling thread. An empty result gives an empty list.
     */
    public List load() {
        String sql = getSql();
        String[] projection = getProjection();
        if (projection != null && projection.length > 0) {
            sql = "SELECT " + String.join(", ", projection) + " FROM (" + sql + ")";
        }
        Cursor cursor = MediaDatabase.get().rawQuery(sql, getSelectionArgs());
        try {
            return parseCursor(cursor, new ArrayList());
        } finally {
            cursor.close();
        }
    }
}
