package app.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import util.AppContext;

/**
 * Keeps the system media store in step with the files the media operations moved, renamed,
 * hid or deleted. Failures (the store may refuse writes from the app) are ignored: the system
 * scanner catches up later.
 */
public final class MediaStoreUpdater {

    private static final MediaStoreUpdater INSTANCE = new MediaStoreUpdater();

    private MediaStoreUpdater() {
    }

    public static MediaStoreUpdater getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Writes the values onto the row of the file at {@code path}, inserting a row when there is
     * none.
     */
    public void updateMediaStore(String path, ContentValues values) {
        ContentResolver resolver = context().getContentResolver();
        try {
            int rows = resolver.update(filesUri(), values, MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
            if (rows <= 0) {
                ContentValues insert = new ContentValues(values);
                insert.put(MediaStore.MediaColumns.DATA, path);
                resolver.insert(filesUri(), insert);
            }
        } catch (RuntimeException e) {
            insertMediaStore(path);
        }
    }

    /**
     * Asks the system scanner to add the file at {@code path}.
     */
    public void insertMediaStore(String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    /**
     * Removes the row of the file that was at {@code path}.
     */
    public void deleteMediaStore(String path) {
        try {
            context().getContentResolver().delete(filesUri(), MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
        } catch (RuntimeException e) {
            // The store may refuse; the scanner drops the row once the file is gone.
        }
    }

    /**
     * Points the row of a moved or renamed file at its new path.
     */
    public void updateMediaPath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        int rows = 0;
        try {
            rows = context().getContentResolver().update(filesUri(), values, MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{oldPath});
        } catch (RuntimeException e) {
            // Falls back to a scan of both paths below.
        }
        if (rows <= 0) {
            MediaScannerConnection.scanFile(context(), new String[]{oldPath, newPath}, null, null);
        }
    }
}
