package media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bus.EventBus;
import app.player.common.AppSettings;
import audio.scan.AudioScanner;
import data.MediaDatabase;
import data.MediaLibrary;
import event.QueueChangedEvent;
import storage.StorageUtils;
import util.AppContext;

/**
 * Fills the media library from the system media store (videos and songs) and, on request, from a
 * walk of folders for songs the media store does not know. New files are added, the stored data
 * of known files is refreshed and entries whose files are gone are dropped; the user's own data
 * (play history, playlists, edited tags, removed entries) stays. When a scan ends the lists are
 * told through a {@link QueueChangedEvent} of every list.
 */
public final class MediaScanner {

    private static final MediaScanner INSTANCE = new MediaScanner();
    /** How long a folder walk may take before its partial result is used. */
    private static final long WALK_TIMEOUT_SECONDS = 120;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MediaScanner");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicBoolean scanning = new AtomicBoolean();
    private volatile boolean forceRefresh;

    private MediaScanner() {
    }

    public static MediaScanner getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    /**
     * Opens (and on first use creates) the library database, so the first scan and the first
     * lists do not pay for it.
     */
    public void prepare() {
        MediaDatabase.get();
    }

    /**
     * Makes the next scan a full one (as {@code scan(true)}).
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Starts a media store scan in the background unless one is running.
     */
    public void startScan() {
        startScan(false);
    }

    /**
     * Starts a scan in the background unless one is running.
     *
     * @param full true to also walk the storage folders for songs the media store lacks
     */
    public void startScan(final boolean full) {
        if (scanning.get()) {
            return;
        }
        executor.execute(() -> scan(full));
    }

    /**
     * Scans on the calling thread.
     *
     * @param full true to also walk the storage folders for songs the media store lacks
     */
    public ScanResult scan(boolean full) {
        List<String> files = null;
        if (full || forceRefresh) {
            // The walk is part of the scan: the flags are up while it runs.
            scanning.set(true);
            AppSettings.getInstance().setScanning(true);
            List<String> roots = new ArrayList<>();
            for (Object root : StorageUtils.getStorageVolumes(context())) {
                roots.add(String.valueOf(root));
            }
            files = walkFolders(roots);
        }
        return scan(full, files);
    }

    /**
     * Scans on the calling thread: the media store, plus the given song files (none when null)
     * that a folder walk found and the media store lacks. A file the media store lists keeps the
     * media store's data.
     */
    public ScanResult scan(boolean full, List<String> paths) {
        scanning.set(true);
        AppSettings.getInstance().setScanning(true);
        forceRefresh = false;
        int[] counts = {0, 0};
        try {
            List<MediaItem> found = new ArrayList<>();
            boolean complete = queryMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, found);
            complete &= queryMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 0, found);
            if (paths != null && !paths.isEmpty()) {
                Set<String> listed = new HashSet<>();
                for (MediaItem item : found) {
                    listed.add(item.getPath());
                }
                for (String path : paths) {
                    if (listed.add(path)) {
                        found.add(readFile(path));
                    }
                }
            }
            counts = sync(found, full, complete);
            AppSettings.getInstance().setMediaScanned(true);
        } finally {
            scanning.set(false);
            AppSettings.getInstance().setScanning(false);
        }
        EventBus.getInstance().post(QueueChangedEvent.create(-1, -1));
        return new ScanResult(count(1), count(0), counts[0], counts[1]);
    }

    /**
     * Reads one media store collection (all columns, so any provider works) into items.
     *
     * @return false when the collection could not be read
     */
    private static boolean queryMediaStore(Uri uri, int mediaType, List<MediaItem> out) {
        Cursor cursor;
        try {
            cursor = context().getContentResolver().query(uri, null, null, null, null);
        } catch (RuntimeException e) {
            return false;
        }
        if (cursor == null) {
            return false;
        }
        try {
            Map<String, Integer> columns = new HashMap<>();
            for (String name : cursor.getColumnNames()) {
                columns.put(name, cursor.getColumnIndex(name));
            }
            while (cursor.moveToNext()) {
                String path = text(cursor, columns, MediaStore.MediaColumns.DATA);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.setMediaType(mediaType);
                item.setPath(path);
                item.setLocalId((int) number(cursor, columns, MediaStore.MediaColumns._ID));
                String title = text(cursor, columns, MediaStore.MediaColumns.TITLE);
                if (TextUtils.isEmpty(title)) {
                    title = titleOf(new File(path).getName());
                }
                item.setTitle(title);
                item.setDuration((int) number(cursor, columns, "duration"));
                long size = number(cursor, columns, MediaStore.MediaColumns.SIZE);
                item.setSize(size > 0 ? size : new File(path).length());
                item.setDate(number(cursor, columns, MediaStore.MediaColumns.DATE_ADDED) * 1000L);
                item.setDateModified(number(cursor, columns, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L);
                item.setDateTaken(number(cursor, columns, "datetaken"));
                item.setWidth((int) number(cursor, columns, "width"));
                item.setHeight((int) number(cursor, columns, "height"));
                if (mediaType == 0) {
                    item.setArtist(text(cursor, columns, "artist"));
                    item.setAlbum(text(cursor, columns, "album"));
                    item.setAlbumId(number(cursor, columns, "album_id"));
                    item.setYear((int) number(cursor, columns, "year"));
                    item.setTrack((int) number(cursor, columns, "track"));
                    item.setGenre(text(cursor, columns, "genre"));
                }
                out.add(item);
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    /**
     * Walks the folders with the music folder scanner and returns the song files it found that
     * the media store does not know.
     */
    private static List<String> walkFolders(List<String> paths) {
        final List<String> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("MediaScannerWalk");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj instanceof String[]) {
                    for (String path : (String[]) msg.obj) {
                        found.add(path);
                    }
                    done.countDown();
                }
            }
        };
        AudioScanner scanner = new AudioScanner(handler, paths);
        scanner.startScan();
        try {
            if (!done.await(WALK_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                scanner.cancel();
            }
        } catch (InterruptedException e) {
            scanner.cancel();
            Thread.currentThread().interrupt();
        } finally {
            thread.quitSafely();
        }
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }

    /**
     * A song file found by the folder walk, with the tags its file carries.
     */
    private static MediaItem readFile(String path) {
        File file = new File(path);
        MediaItem item = new MediaItem();
        item.setMediaType(0);
        item.setPath(path);
        item.setTitle(titleOf(file.getName()));
        item.setSize(file.length());
        item.setDate(file.lastModified());
        item.setDateModified(file.lastModified());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                item.setTitle(title);
            }
            item.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            item.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            item.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            item.setDuration(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            item.setYear(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
        } catch (RuntimeException e) {
            // A file the retriever cannot read keeps its file name and size.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing to release.
            }
        }
        return item;
    }

    /**
     * Brings the library in line with the found files.
     *
     * @param complete false when a media store collection could not be read: then nothing is removed
     * @return the number of entries added and removed
     */
    private static int[] sync(List<MediaItem> found, boolean full, boolean complete) {
        SQLiteDatabase db = MediaDatabase.get();
        Map<String, Integer> stored = new HashMap<>();
        Map<String, Integer> storeIds = new HashMap<>();
        Cursor cursor = db.rawQuery("SELECT _id, path, o_id FROM mediatbl WHERE media_from != 2", null);
        try {
            while (cursor.moveToNext()) {
                stored.put(cursor.getString(1), cursor.getInt(0));
                storeIds.put(cursor.getString(1), cursor.getInt(2));
            }
        } finally {
            cursor.close();
        }
        int added = 0;
        int removed = 0;
        db.beginTransaction();
        try {
            Map<String, MediaItem> foundByPath = new HashMap<>();
            for (MediaItem item : found) {
                foundByPath.put(item.getPath(), item);
                Integer id = stored.get(item.getPath());
                if (id == null) {
                    ContentValues values = MediaLibrary.toValues(item);
                    values.put("show", 1);
                    if (db.insert("mediatbl", null, values) != -1) {
                        added++;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("o_id", item.getLocalId());
                    values.put("duration", item.getDuration());
                    values.put("size", item.getSize());
                    values.put("date_modified", item.getDateModified());
                    values.put("date_taken", item.getDateTaken());
                    values.put("width", item.getWidth());
                    values.put("height", item.getHeight());
                    values.put("type", item.getMediaType());
                    if (full) {
                        values.put("album_id", item.getAlbumId());
                        values.put("year", item.getYear());
                        values.put("track", item.getTrack());
                    }
                    db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)});
                }
            }
            for (Map.Entry<String, Integer> entry : stored.entrySet()) {
                String path = entry.getKey();
                if (!complete || foundByPath.containsKey(path)) {
                    continue;
                }
                boolean fromStore = storeIds.get(path) != null && storeIds.get(path) > 0;
                if (fromStore || path == null || !new File(path).exists()) {
                    String[] idArg = {String.valueOf(entry.getValue())};
                    db.delete("mediatbl", "_id = ?", idArg);
                    db.delete(MediaDatabase.TABLE_SET_ITEM, "media_id = ?", idArg);
                    db.delete(MediaDatabase.TABLE_PLAYED, "media_id = ?", idArg);
                    removed++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return new int[]{added, removed};
    }

    private static int count(int mediaType) {
        Cursor cursor = MediaDatabase.get().rawQuery("SELECT COUNT(*) FROM mediatbl WHERE type = ? AND show = 1",
                new String[]{String.valueOf(mediaType)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String text(Cursor cursor, Map<String, Integer> columns, String name) {
        Integer index = columns.get(name);
        return index == null || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long number(Cursor cursor, Map<String, Integer> columns, String name) {
        Integer index = columns.get(name);
        if (index == null || cursor.isNull(index)) {
            return 0;
        }
        try {
            return cursor.getLong(index);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String titleOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
