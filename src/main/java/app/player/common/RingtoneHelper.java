/*
 * Makes an audio file the default ringtone by finding or creating its MediaStore audio row,
 * flagging the row as a ringtone and passing its URI to RingtoneManager. setRingtone validates the
 * input and the write-settings permission before calling findOrInsert. Any exception from either
 * step ends in the failure toast.
 */
package app.player.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.mine.videoplayer.R;

import util.ToastUtil;

import java.io.File;

/**
 * Makes an audio file the phone's ringtone. Android asks the user to let the app change system
 * settings first; without that the settings screen for it is opened instead.
 */
public final class RingtoneHelper {

    private RingtoneHelper() {
    }

    public static void setRingtone(Activity activity, String path) {
        // A null activity, an empty path, or a path that is not a regular file (a folder or
        // nothing at all) stops here.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtil.show(activity, R.string.failed);
            return;
        }
        // On API 23 and later, the ringtone is not set in this call; setRingtone has to run again
        // once the user has granted the permission.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        }
        // The catch covers the IllegalStateException from findOrInsert as well as any exception
        // thrown by the resolver or RingtoneManager.
        try {
            Uri uri = findOrInsert(activity.getContentResolver(), path);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(activity, R.string.succeed);
        } catch (Exception e) {
            ToastUtil.show(activity, R.string.failed);
        }
    }

    /** The MediaStore entry of the file, created when missing, marked as a ringtone. */
    private static Uri findOrInsert(ContentResolver resolver, String path) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        // Rows are matched on the DATA column equal to the full path, and only the first match's
        // _ID is used.
        Cursor cursor = resolver.query(collection, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                // The finally block closes the cursor even when reading the row throws.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        if (uri == null) {
            File file = new File(path);
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            uri = resolver.insert(collection, values);
        } else {
            resolver.update(uri, values, null, null);
        }
        // The insert can return null, and the exception then reaches the catch in setRingtone.
        if (uri == null) {
            throw new IllegalStateException("no media entry for " + path);
        }
        return uri;
    }
}
