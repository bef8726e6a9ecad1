/*
 * Turns a list of MediaItem into JSON array text and back, and stores such text as a file in the
 * app's private files directory. serialize writes fourteen fields of each item under short keys.
 * deserialize reads them back with defaults for any missing key, so text that lacks some keys
 * still loads. writeFile and readFile move the text as UTF-8 bytes. Saving is serialize then
 * writeFile; restoring is readFile then deserialize.
 */
package common;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * Saves the video play queue as text in the app's files, so a recreated player screen can
 * restore it. The text is a JSON array holding what playback needs of each item.
 */
public final class PlaylistFileUtil {

    private PlaylistFileUtil() {
    }

    /**
     * A null list gives "[]". A JSONException on any item gives "" rather than a partial array,
     * and deserialize later reads "" as an empty list.
     */
    public static String serialize(List<MediaItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            try {
                for (MediaItem item : items) {
                    JSONObject object = new JSONObject();
                    object.put("id", item.getId());
                    object.put("path", item.getPath());
                    object.put("title", item.getTitle());
                    object.put("artist", item.getArtist());
                    object.put("album", item.getAlbum());
                    object.put("duration", item.getDuration());
                    object.put("size", item.getSize());
                    object.put("width", item.getWidth());
                    object.put("height", item.getHeight());
                    object.put("date", item.getDate());
                    // These keys must match the ones deserialize reads. "type", "source" and
                    // "position" hold the media type, the source type and the play position.
                    object.put("type", item.getMediaType());
                    object.put("source", item.getSourceType());
                    object.put("position", item.getPlayPosition());
                    object.put("subtitle", item.getSubtitlePath());
                    array.put(object);
                }
            } catch (JSONException e) {
                return "";
            }
        }
        return array.toString();
    }

    /**
     * The items of a text written by {@link #serialize}; empty for text that cannot be read.
     */
    public static List<MediaItem> deserialize(String text) {
        List<MediaItem> items = new ArrayList<>();
        try {
            // Empty or malformed text throws here, and the catch below turns that into an empty
            // list.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MediaItem item = new MediaItem();
                item.setId(object.optInt("id"));
                // optString with a null fallback keeps absent text fields null rather than empty
                // strings.
                item.setPath(object.optString("path", null));
                item.setTitle(object.optString("title", null));
                item.setArtist(object.optString("artist", null));
                item.setAlbum(object.optString("album", null));
                item.setDuration(object.optInt("duration"));
                item.setSize(object.optLong("size"));
                item.setWidth(object.optInt("width"));
                item.setHeight(object.optInt("height"));
                item.setDate(object.optLong("date"));
                // A missing type defaults to 1, unlike the other numeric fields, which default to
                // 0.
                item.setMediaType(object.optInt("type", 1));
                item.setSourceType(object.optInt("source"));
                item.setPlayPosition(object.optInt("position"));
                item.setSubtitlePath(object.optString("subtitle", null));
                items.add(item);
            }
        } catch (JSONException e) {
            // One unreadable entry discards the whole list, so the caller never gets part of a
            // queue.
            items.clear();
        }
        return items;
    }

    public static void writeFile(Context context, String name, String text) throws IOException {
        // Replaces any file of that name. try-with-resources closes the stream even when the write
        // fails, and the IOException goes to the caller.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The text of the file, or "" when there is none.
     */
    public static String readFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop below reads until the buffer is
            // full or the stream ends, because one read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            // Decodes only the bytes actually read, so a file that shrank during reading gives
            // shorter text rather than trailing zero bytes.
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure is reported the same way as a missing file.
            return "";
        }
    }
}
