/*
 * Maps the download task table to DownloadFile records and back, using the database from
 * DownloadDatabase.get(). Every reader goes through query(), which appends the caller's WHERE
 * text, optionally ending in ORDER BY, to one fixed SELECT and turns each row into a DownloadFile.
 * Writers match rows by URL, so saveTask() tries to update the row for a task's URL before it
 * inserts one. Finished rows (state 3) feed the media list built by getInstance(), and the rest
 * feed the download queue.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.DownloadFile;

import data.MediaLibrary;
import download.DownloadDatabase;
import util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download records. Task states: 1 waiting, 2 downloading, 3 finished,
 * 4 paused, 5 failed.
 */
public final class DownloadDataProvider {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_FAILED = 5;

    /**
     * The column order here fixes the cursor indexes 0 to 9 read in query(), so adding or moving a
     * column means changing both.
     */
    private static final String COLUMNS = "_id, url, file_name, save_path, file_size, download_date, state,"
            + " media_type, finish_time, retry_count";

    private DownloadDataProvider() {
    }

    /**
     * The downloaded videos whose files still exist, newest first, as media items (with the
     * library id when the file is in the library).
     */
    public static List<MediaItem> getInstance() {
        List<MediaItem> items = new ArrayList<>();
        // The ORDER BY is carried at the end of the WHERE text that query() appends, so the newest
        // finish_time comes first.
        for (DownloadFile task : query("state = ? ORDER BY finish_time DESC", String.valueOf(STATE_FINISHED))) {
            File file = new File(task.getSavePath());
            // A finished record whose file no longer exists at save_path is skipped but stays in
            // the table.
            if (!file.isFile()) {
                continue;
            }
            MediaItem item = new MediaItem();
            item.setId(MediaLibrary.queryIdByPath(task.getSavePath()));
            item.setMediaType(MediaItem.TYPE_VIDEO);
            item.setPath(task.getSavePath());
            item.setUrl(task.getUrl());
            item.setTitle(PathUtil.getFileName(task.getSavePath(), false));
            // Size and modification time come from the file on disk, not from the stored
            // file_size.
            item.setSize(file.length());
            item.setDate(task.getFinishTime());
            item.setDateModified(file.lastModified());
            items.add(item);
        }
        return items;
    }

    /**
     * The downloads not finished yet, oldest first.
     */
    public static List<DownloadFile> loadDownloadFiles() {
        // Covers waiting, downloading, paused and failed rows alike, with the oldest download_date
        // first.
        return query("state != ? ORDER BY download_date", String.valueOf(STATE_FINISHED));
    }

    /**
     * The downloads that should be running: waiting, or cut off while downloading.
     */
    public static List<DownloadFile> loadPendingFiles() {
        return query("state IN (?, ?) ORDER BY download_date", String.valueOf(STATE_WAITING), String.valueOf(STATE_DOWNLOADING));
    }

    /**
     * The record of the URL, or null.
     */
    public static DownloadFile findTask(String url) {
        List<DownloadFile> tasks = query("url = ?", url);
        // Only the first matching row is returned, and saveTask() keeps one row per URL as long as
        // writes go through it.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Inserts the record, or replaces the one of the same URL.
     */
    public static void saveTask(DownloadFile task) {
        ContentValues values = new ContentValues();
        values.put("url", task.getUrl());
        values.put("file_name", task.getFileName());
        values.put("save_path", task.getSavePath());
        values.put("file_size", task.getFileSize());
        values.put("download_date", task.getDownloadDate());
        values.put("state", task.getDownloadState());
        values.put("media_type", task.getMediaType());
        values.put("finish_time", task.getFinishTime());
        values.put("retry_count", task.getRetryCount());
        SQLiteDatabase db = DownloadDatabase.get();
        // update() returns the number of rows changed. Zero means no row has this URL yet, so the
        // values are inserted and the new row id is written back to the task. When the update
        // succeeds, the task's id is left as it was.
        if (db.update(DownloadDatabase.TABLE_TASKS, values, "url = ?", new String[]{task.getUrl()}) == 0) {
            // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the task
            // id.
            task.setDownloadId((int) db.insert(DownloadDatabase.TABLE_TASKS, null, values));
        }
    }

    /**
     * Whether some record already downloads into this path.
     */
    public static boolean isSavePathUsed(String path) {
        return !query("save_path = ?", path).isEmpty();
    }

    public static void deleteTask(DownloadFile task) {
        DownloadDatabase.get().delete(DownloadDatabase.TABLE_TASKS, "url = ?", new String[]{task.getUrl()});
    }

    /**
     * Points the record of a downloaded file that was moved or renamed at its new path.
     */
    public static void updateRecordPath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("save_path", newPath);
        values.put("file_name", newPath);
        // Matches every row with the old path, so all records sharing it move together.
        DownloadDatabase.get().update(DownloadDatabase.TABLE_TASKS, values, "save_path = ?", new String[]{oldPath});
    }

    private static List<DownloadFile> query(String where, String... args) {
        List<DownloadFile> tasks = new ArrayList<>();
        // Arguments are bound to the ? placeholders, while the where text itself is spliced in as
        // it is.
        Cursor cursor = DownloadDatabase.get().rawQuery("SELECT " + COLUMNS + " FROM " + DownloadDatabase.TABLE_TASKS
                + " WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                DownloadFile task = new DownloadFile();
                task.setDownloadId(cursor.getInt(0));
                task.setUrl(cursor.getString(1));
                task.setFileName(cursor.getString(2));
                task.setSavePath(cursor.getString(3));
                task.setFileSize(cursor.getLong(4));
                task.setDownloadDate(cursor.getLong(5));
                task.setDownloadState(cursor.getInt(6));
                task.setMediaType(cursor.getInt(7));
                task.setFinishTime(cursor.getLong(8));
                task.setRetryCount(cursor.getInt(9));
                tasks.add(task);
            }
        } finally {
            // Closing in finally keeps a failing getter or setter from leaking the cursor.
            cursor.close();
        }
        return tasks;
    }
}
