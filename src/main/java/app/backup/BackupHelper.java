package app.backup;

import android.content.Context;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import data.MediaLibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup of the playlists of one media type (0 music, 1 video) to a JSON file in the app's
 * external "Backup" folder: each playlist's name, whether it is the favourites list, and the paths
 * of its items. restore() adds the saved items back, creating missing playlists.
 */
public final class BackupHelper {

    private BackupHelper() {
    }

    /** True when no external storage is mounted to write the backup to. */
    public static boolean isBackupUnavailable() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || getBackupFile(AppContext.getInstance().getContext(), 0) == null;
    }

    /** The backup file of the media type, or null without external storage. */
    public static File getBackupFile(Context context, int type) {
        File folder = context.getExternalFilesDir("Backup");
        if (folder == null) {
            return null;
        }
        return new File(folder, type == 1 ? "playlists_video.json" : "playlists_music.json");
    }

    private static boolean isFavorite(int type, int setId) {
        return setId == (type == 1 ? 3 : 1);
    }

    /** Writes every playlist of the type; false when nothing could be written. */
    public static boolean backup(Context context, int type) {
        File file = getBackupFile(context, type);
        if (file == null) {
            return false;
        }
        try {
            JSONArray playlists = new JSONArray();
            for (MediaSet set : MediaLibrary.queryMediaSets(type, true, false)) {
                JSONObject playlist = new JSONObject();
                playlist.put("name", set.getName());
                playlist.put("favorite", isFavorite(type, set.getId()));
                JSONArray paths = new JSONArray();
                for (MediaItem item : MediaLibrary.queryItems(type, set, false)) {
                    paths.put(item.getPath());
                }
                playlist.put("paths", paths);
                playlists.put(playlist);
            }
            JSONObject root = new JSONObject();
            root.put("version", 1);
            root.put("type", type);
            root.put("date", System.currentTimeMillis());
            root.put("playlists", playlists);
            return write(file, root.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    /** Whether a backup of the type exists. */
    public static boolean hasBackup(Context context, int type) {
        File file = getBackupFile(context, type);
        return file != null && file.isFile();
    }

    /**
     * Adds the items of the backup to the playlists of the same names (the favourites list to
     * the favourites), creating playlists that are missing. Items no longer in the library are
     * skipped. Returns the number of playlists restored, or -1 when the backup cannot be read.
     */
    public static int restore(Context context, int type) {
        File file = getBackupFile(context, type);
        String text = file == null ? null : read(file);
        if (text == null) {
            return -1;
        }
        try {
            JSONArray playlists = new JSONObject(text).getJSONArray("playlists");
            List<MediaSet> existing = MediaLibrary.queryMediaSets(type, true, false);
            int restored = 0;
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                String name = playlist.getString("name");
                MediaSet target = null;
                for (MediaSet set : existing) {
                    boolean favorite = isFavorite(type, set.getId());
                    if (playlist.optBoolean("favorite") ? favorite : !favorite && name.equals(set.getName())) {
                        target = set;
                        break;
                    }
                }
                if (target == null) {
                    target = MediaLibrary.createMediaSet(name, type);
                    existing.add(target);
                }
                JSONArray paths = playlist.getJSONArray("paths");
                List<MediaItem> items = new ArrayList<>();
                for (int j = 0; j < paths.length(); j++) {
                    MediaItem item = MediaLibrary.queryItemByPath(paths.getString(j));
                    if (item != null) {
                        items.add(item);
                    }
                }
                if (!items.isEmpty()) {
                    MediaLibrary.addToSet(target.getId(), items);
                }
                restored++;
            }
            return restored;
        } catch (JSONException e) {
            return -1;
        }
    }

    private static boolean write(File file, String text) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // written already
                }
            }
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // read already
                }
            }
        }
    }
}
