/*
 * Writes media output through the Android MediaStore instead of a file path. open inserts a
 * pending audio row carrying the item's metadata and an expiry, stores the row's Uri and id, and
 * returns a counting stream into it. finish closes that stream, then either deletes the row on
 * failure or fills in the counted size and clears the pending and expiry columns on success. open
 * must come before finish, since finish does nothing while uri is null.
 */
package output;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppContext;
import util.IoUtils;
import util.Logger;
import util.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreOutput implements OutputTarget {
    private String mimeType;
    private MediaItem mediaItem;
    /**
     * Set by open from the insert result. A null value means no row exists, and finish then skips
     * all provider work.
     */
    private Uri uri;

    public MediaStoreOutput(MediaItem mediaItem, String mimeType) {
        this.mediaItem = mediaItem;
        this.mimeType = mimeType;
    }

    @Override
    public void finish(OutputStream out, boolean write) {
        IoUtils.closeQuietly(out);
        if (this.uri != null) {
            ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
            if (!write) {
                contentResolver.delete(this.uri, null, null);
            } else {
                // Only a CountingOutputStream, which open returns, supplies the byte count;
                // otherwise the size already held by mediaItem is written.
                if (out instanceof CountingOutputStream) {
                    this.mediaItem.setSize(((CountingOutputStream) out).getCount());
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("_size", Long.valueOf(this.mediaItem.getSize()));
                contentValues.put("is_pending", 0);
                contentValues.putNull("date_expires");
                contentResolver.update(this.uri, contentValues, null, null);
                this.mediaItem.setId((int) ContentUris.parseId(this.uri));
            }
        }
    }

    @Override
    public OutputStream open() throws FileNotFoundException {
        Context context = AppContext.getInstance().getContext();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", this.mediaItem.getTitle());
        contentValues.put("_display_name", new File(this.mediaItem.getPath()).getName());
        String relativePath = PathUtil.toRelativePath(this.mediaItem.getPath());
        // This is a reference comparison: when toRelativePath hands back the same String object as
        // the path, no row is inserted, null is returned and uri stays null.
        if (relativePath == this.mediaItem.getPath()) {
            return null;
        }
        contentValues.put("relative_path", relativePath);
        contentValues.put("mime_type", this.mimeType);
        contentValues.put("_size", Long.valueOf(this.mediaItem.getSize()));
        contentValues.put("duration", Integer.valueOf(this.mediaItem.getDuration()));
        contentValues.put("album", this.mediaItem.getAlbum());
        contentValues.put("artist", this.mediaItem.getArtist());
        contentValues.put("is_music", Boolean.TRUE);
        contentValues.put("date_added", Long.valueOf(this.mediaItem.getDate()));
        contentValues.put("date_modified", Long.valueOf(this.mediaItem.getDate()));

        // The row starts pending, with an expiry of the item's date plus 86400000; finish sets
        // is_pending to 0 and nulls date_expires once the write succeeds.
        contentValues.put("date_expires", Long.valueOf(this.mediaItem.getDate() + 86400000));
        contentValues.put("is_pending", 1);

        if (Logger.DEBUG) {
            Log.e("jdoe", "createOutputStream :" + contentValues.toString());
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri insert = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
        this.uri = insert;
        if (insert == null) {
            return null;
        }
        // The id is taken from the new row's Uri here and set again from the same Uri in finish.
        this.mediaItem.setId((int) ContentUris.parseId(insert));
        return new CountingOutputStream(contentResolver.openOutputStream(this.uri));
    }
}
