package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among users on several threads: every openDatabase() must be paired
 * with closeDatabase(), and the database closes when the last user is done.
 */
public class DatabaseConnection {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    public DatabaseConnection(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Opens the database (writable) for one more user. */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    /** Ends one user's use; the last one closes the database. */
    public synchronized void closeDatabase() {
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
