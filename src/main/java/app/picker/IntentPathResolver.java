package app.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import util.IoUtils;
import util.Logger;

/**
 * Turns the result of a file picker into a readable file path, copying content the app cannot
 * read by path into a folder of its own; also gives safe access to intent extras.
 */
public final class IntentPathResolver {

    private IntentPathResolver() {
    }

    /**
     * A resolved file; invalid when the picker returned nothing usable.
     */
    public static final class PathResult {
        private final String path;

        PathResult(String path) {
            this.path = path;
        }

        public boolean isValid() {
            return path != null && new File(path).canRead();
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * The picked file of the result intent: its own path when it is a readable file, else a copy
     * in targetDir (the app's cache folder when null). Reads run on the calling thread.
     */
    public static PathResult resolve(Context context, Intent data, String targetDir) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return new PathResult(null);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new PathResult(uri.getPath());
        }
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return new PathResult(null);
        }
        File target = new File(dir, displayName(context, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return new PathResult(null);
            }
            out = new FileOutputStream(target);
            IoUtils.copy(in, out, null, null);
            return new PathResult(target.getAbsolutePath());
        } catch (Exception e) {
            Logger.d("IntentPathResolver", e);
            return new PathResult(null);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /** The intent's extras, or an empty bundle (also for a null intent). */
    public static Bundle getExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras != null ? extras : new Bundle();
    }

    private static String displayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            Logger.d("IntentPathResolver", e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return "picked_" + System.currentTimeMillis();
    }
}
