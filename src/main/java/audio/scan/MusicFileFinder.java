/*
 * Answers whether a file path is already listed in the MediaStore external audio table, loading
 * the whole DATA column into a set on the first query and reusing that set afterward.
 */
package audio.scan;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import util.AppContext;
import util.IoUtils;
import util.Logger;

import java.util.HashSet;
import java.util.Set;

public class MusicFileFinder {
    private volatile Set knownPaths;
    private final byte[] lock = new byte[0];

    /**
     * Any query failure is logged and yields a partial or empty set, so those paths then count as
     * unknown.
     */
    private Set loadKnownPaths() {
        Set set = new HashSet<>();
        Cursor cursor = null;
        try {
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Audio.Media.DATA};
            cursor = AppContext.get().getContext().getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    set.add(path);
                }
            }
        } catch (Exception e) {
            Logger.d("MusicFileFinder", e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return set;
    }

    public boolean isKnown(String path) {
        // Double-checked locking: the volatile field lets concurrent scan threads skip the lock
        // once the set is loaded, and the inner check keeps the query from running twice.
        if (knownPaths == null) {
            synchronized (lock) {
                if (knownPaths == null) {
                    knownPaths = loadKnownPaths();
                }
            }
        }
        return knownPaths.contains(path);
    }
}
