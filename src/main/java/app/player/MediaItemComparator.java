package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Identity helpers for media items: whether two items are the same media, one-item lists, and
 * registering a written file in the MediaStore.
 */
public final class MediaItemComparator {

    private MediaItemComparator() {
    }

    /**
     * Null-safe: two nulls are the same. Items with the same positive id and media type are the
     * same; otherwise the paths decide.
     */
    public static boolean isSame(MediaItem a, MediaItem b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.getId() > 0 && b.getId() > 0 && a.getMediaType() == b.getMediaType()) {
            return a.getId() == b.getId();
        }
        return !TextUtils.isEmpty(a.getPath()) && TextUtils.equals(a.getPath(), b.getPath());
    }

    /** A modifiable list holding just the item. */
    public static List<MediaItem> toMediaList(MediaItem item) {
        List<MediaItem> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * Inserts the file of the item into the MediaStore (audio or video by the item type) and asks
     * the scanner to read its tags, so other apps see it at once.
     */
    public static void saveToMediaStore(Context context, MediaItem item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return;
        }
        File file = new File(item.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(item.getTitle()) ? file.getName() : item.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri collection = item.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            context.getContentResolver().insert(collection, values);
        } catch (Exception ignored) {
            // the scan below still registers the file
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
