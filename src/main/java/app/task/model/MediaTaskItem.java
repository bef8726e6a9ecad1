/*
 * Moves or renames one media file for a batch. resolveTarget gives the destination, FileMover.move
 * is tried first, and only when it reports failure is the file's media store row rewritten, on
 * Android 10 and later. execute returns the new path or null, and TaskItem.run turns that into the
 * item's result.
 */
package app.task.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

/**
 * Moves or renames a file on scoped storage: through its media store row (new display name and
 * relative path) when the system allows it, else with a file move.
 */
public class MediaTaskItem extends TaskItem {

    public MediaTaskItem(MediaItem mediaItem) {
        super(mediaItem);
    }

    @Override
    protected String execute(Context context, String sourcePath) {
        // Null when the item has no target path or the destination is already taken; the task then
        // fails.
        String target = resolveTarget(sourcePath);
        if (target == null) {
            return null;
        }
        // A target equal to the source counts as success with nothing moved.
        if (target.equals(sourcePath)) {
            return target;
        }
        if (FileMover.move(sourcePath, target)) {
            return target;
        }
        return moveInMediaStore(context, sourcePath, target) ? target : null;
    }

    /**
     * Changes the file's media store row so the system moves the file.
     */
    private static boolean moveInMediaStore(Context context, String sourcePath, String target) {
        // RELATIVE_PATH can only be written from Android 10 (Q), so older systems fail here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Uri itemUri = null;
        // Looks for the row whose DATA column equals the source path; the first match's _ID is
        // appended to the files URI to address that row.
        try (Cursor cursor = context.getContentResolver().query(filesUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{sourcePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                itemUri = Uri.withAppendedPath(filesUri, String.valueOf(cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            return false;
        }
        if (itemUri == null) {
            return false;
        }
        File targetFile = new File(target);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = targetFile.getParent();
        // The relative path is cut out of the storage root path, so a target outside the root
        // fails.
        if (parent == null || !parent.startsWith(root)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFile.getName());
        // Root /storage/emulated/0 and parent /storage/emulated/0/Movies/Clips give
        // "Movies/Clips/": the root is cut off, a leading slash is dropped and a trailing one is
        // added.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent.substring(root.length()).replaceFirst("^/", "") + "/");
        try {
            // Success needs at least one updated row and a file present at the target afterwards.
            return context.getContentResolver().update(itemUri, values, null, null) > 0 && targetFile.exists();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
