/*
 * Keeps one SQLiteOpenHelper for the process over the file downloads.db at schema version 1. get()
 * makes the helper lazily from the app context and hands out its writable database, whose first
 * opening runs onCreate to make the task table and the watch-history table, each keyed uniquely by
 * URL.
 */
package download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.AppContext;

/**
 * The database of the web-video downloader: download tasks (one row per URL) and the watch
 * history of played streams (one row per URL).
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
    public static final String TABLE_TASKS = "download_task";
    public static final String TABLE_WATCH = "watch_history";
    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "downloads.db", null, 1);
    }

    /**
     * The shared database of the process.
     */
    public static synchronized SQLiteDatabase get() {
        // Creation runs under the class lock, so callers racing on first use still share one
        // helper.
        if (instance == null) {
            instance = new DownloadDatabase(AppContext.getInstance().getContext());
        }
        // The first call opens or creates the file on the calling thread.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on url makes a second plain insert of the same URL fail rather
        // than add a row.
        db.execSQL("CREATE TABLE " + TABLE_TASKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " url TEXT NOT NULL UNIQUE, file_name TEXT, save_path TEXT, file_size INTEGER DEFAULT 0,"
                + " download_date INTEGER DEFAULT 0, state INTEGER DEFAULT 0, media_type INTEGER DEFAULT 0,"
                + " finish_time INTEGER DEFAULT 0, retry_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_WATCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " url TEXT NOT NULL UNIQUE, name TEXT, date INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
