/*
 * Opens the app's SQLite file through one lazily built SQLiteOpenHelper and creates the whole
 * schema when the file is first made. getInstance builds the helper once, using double-checked
 * locking on a volatile field and the application context. get hands out the helper's writable
 * database. onCreate makes the tables, the path and folder indexes on mediatbl, and the two
 * favourites rows. onUpgrade is empty, so the schema is the one onCreate builds for version 1.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.AppContext;

/**
 * The app's own media database. Tables:
 * <ul>
 * <li>mediatbl: every song and video of the library (also read as "musictbl" in set queries);</li>
 * <li>hide_media_tbl: the items moved to the private folder (same columns);</li>
 * <li>settbl / setitemtbl: playlists (1 music favourites, 3 video favourites) and their items;</li>
 * <li>playedtbl: the saved video play list (set -9);</li>
 * <li>foldertbl: the folders hidden from the lists;</li>
 * <li>artworktbl: artwork chosen for albums, artists, genres and folders;</li>
 * <li>bookmarktbl: video bookmarks;</li>
 * <li>searchtb: search history.</li>
 * </ul>
 */
public class MediaDatabase extends SQLiteOpenHelper {

    /**
     * Table names for other classes' queries. Some queries in MediaLibrary spell "mediatbl" and
     * "setitemtbl" out in their SQL text, so changing a name here does not reach them.
     */
    public static final String TABLE_MEDIA = "mediatbl";
    public static final String TABLE_HIDDEN = "hide_media_tbl";
    public static final String TABLE_SET = "settbl";
    public static final String TABLE_SET_ITEM = "setitemtbl";
    public static final String TABLE_PLAYED = "playedtbl";
    public static final String TABLE_FOLDER = "foldertbl";
    public static final String TABLE_ARTWORK = "artworktbl";
    public static final String TABLE_BOOKMARK = "bookmarktbl";
    public static final String TABLE_SEARCH = "searchtb";

    private static final String NAME = "media_library.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on existing
     * databases.
     */
    private static final int VERSION = 1;

    /**
     * The columns shared by mediatbl and hide_media_tbl.
     */
    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "o_id INTEGER DEFAULT 0,"
            + "type INTEGER DEFAULT 0,"
            + "title TEXT,"
            + "path TEXT,"
            + "folder_path TEXT,"
            + "duration INTEGER DEFAULT 0,"
            + "size INTEGER DEFAULT 0,"
            + "date INTEGER DEFAULT 0,"
            + "date_modified INTEGER DEFAULT 0,"
            + "date_taken INTEGER DEFAULT 0,"
            + "width INTEGER DEFAULT 0,"
            + "height INTEGER DEFAULT 0,"
            + "album_id INTEGER DEFAULT 0,"
            + "album TEXT,"
            + "album_pic TEXT,"
            + "album_net_path TEXT,"
            + "artist TEXT,"
            + "year INTEGER DEFAULT 0,"
            + "genres TEXT,"
            + "track INTEGER DEFAULT 0,"
            + "play_time INTEGER DEFAULT 0,"
            + "play_count INTEGER DEFAULT 0,"
            + "start_time INTEGER DEFAULT 0,"
            + "show INTEGER DEFAULT 1,"
            + "media_from INTEGER DEFAULT 0,"
            + "audio_sync_offset REAL DEFAULT 0,"
            + "audio_track_index INTEGER DEFAULT -1,"
            + "decode_type INTEGER DEFAULT -1,"
            + "source_path TEXT,"
            + "url TEXT,"
            + "ringtone INTEGER DEFAULT 0,"
            + "lrc TEXT,"
            + "lrc_offset INTEGER DEFAULT 0,"
            + "lrc_position INTEGER DEFAULT 0,"
            + "lrc_margin INTEGER DEFAULT 0,"
            + "subtitle_path TEXT,"
            + "subtitle_title TEXT,"
            + "subtitle_offset INTEGER DEFAULT 0,"
            + "subtitle_size INTEGER DEFAULT 0,"
            + "subtitle_color INTEGER DEFAULT 0";

    /**
     * Volatile so that the unsynchronized null test in getInstance never sees a half-built helper
     * published by another thread.
     */
    private static volatile MediaDatabase instance;

    private MediaDatabase(Context context) {
        // Uses the application context, so the singleton does not keep an Activity alive.
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    public static MediaDatabase getInstance() {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    // Relies on AppContext already holding a context before the first database
                    // call.
                    instance = new MediaDatabase(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The shared connection (SQLiteOpenHelper keeps one open connection per helper).
     */
    public static SQLiteDatabase get() {
        // getWritableDatabase creates or opens the file and runs onCreate on first use, so the
        // first call can do disk work.
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MEDIA + " (" + MEDIA_COLUMNS + ")");
        // The unique path index means a second row with the same path cannot be inserted, and it
        // keeps the path lookups in MediaLibrary fast.
        db.execSQL("CREATE UNIQUE INDEX media_path_index ON " + TABLE_MEDIA + " (path)");
        db.execSQL("CREATE INDEX media_folder_index ON " + TABLE_MEDIA + " (folder_path)");
        // Same columns as mediatbl but without its indexes, so one ContentValues built by
        // MediaLibrary.toValues fits either table.
        db.execSQL("CREATE TABLE " + TABLE_HIDDEN + " (" + MEDIA_COLUMNS + ")");
        // type is the media type of the list, sort is the user's arranged order, and
        // album_net_path is the picture chosen for the list.
        db.execSQL("CREATE TABLE " + TABLE_SET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER DEFAULT 0, name TEXT, des TEXT, date INTEGER DEFAULT 0,"
                + "sort INTEGER DEFAULT 0, album_net_path TEXT)");
        // UNIQUE(set_id, media_id) lets MediaLibrary.addToSet skip items already on a playlist by
        // inserting with CONFLICT_IGNORE.
        db.execSQL("CREATE TABLE " + TABLE_SET_ITEM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "set_id INTEGER, media_id INTEGER, sort INTEGER DEFAULT 0, date INTEGER DEFAULT 0,"
                + "UNIQUE (set_id, media_id))");
        // Holds only media ids and their order; the media rows are joined in when set -9 is read.
        db.execSQL("CREATE TABLE " + TABLE_PLAYED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "media_id INTEGER, sort INTEGER DEFAULT 0)");
        // Keyed by folder path, so each folder has at most one flag row. Folders without a row
        // count as not hidden.
        db.execSQL("CREATE TABLE " + TABLE_FOLDER + " (path TEXT PRIMARY KEY,"
                + "hidden INTEGER DEFAULT 0)");
        // The composite key allows one picture per set type and name; saveSetArtwork replaces on
        // conflict.
        db.execSQL("CREATE TABLE " + TABLE_ARTWORK + " (set_type INTEGER, name TEXT, path TEXT,"
                + "PRIMARY KEY (set_type, name))");
        // Bookmarks point at a video by its path rather than its row id, so they still match after
        // the video's row is made again with a new id.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT, name TEXT, position INTEGER DEFAULT 0,"
                + "create_time INTEGER DEFAULT 0)");
        // The UNIQUE name lets a repeated search term map to the existing row instead of a second
        // one.
        db.execSQL("CREATE TABLE " + TABLE_SEARCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT UNIQUE, date INTEGER DEFAULT 0)");
        // The two favourites lists exist from the start: 1 for music, 3 for video.
        insertFavorite(db, 1, 0);
        // The ids are given explicitly, so the rest of the code can treat set ids 1 and 3 as the
        // favourites lists. The type argument is the media type: 0 for music, 1 for video.
        insertFavorite(db, 3, 1);
    }

    /**
     * The stored name stays empty; MediaLibrary shows a string resource for these two sets
     * instead.
     */
    private static void insertFavorite(SQLiteDatabase db, int id, int type) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("type", type);
        values.put("name", "");
        values.put("date", System.currentTimeMillis());
        values.put("sort", 0);
        db.insert(TABLE_SET, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
