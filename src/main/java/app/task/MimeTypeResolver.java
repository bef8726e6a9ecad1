/*
 * Maps a path's extension to a MIME type. Android's MimeTypeMap is tried first, then a fixed table
 * of video and audio extensions. resolve wraps the type in a Result, whose isVideo and isAudio
 * checks look only at the "video/" or "audio/" prefix.
 */
package app.task;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the MIME type of a media file from its extension: the system table first, then the
 * media extensions the player handles.
 */
public final class MimeTypeResolver {

    private static final Map<String, String> MEDIA_TYPES = new HashMap<>();

    static {
        // The table is filled once when the class loads, mapping each extension to "video/<ext>"
        // or "audio/<ext>".
        for (String ext : new String[]{"mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "flv", "wmv",
                "asf", "ts", "m2ts", "mts", "mpg", "mpeg", "vob", "rm", "rmvb", "ogv"}) {
            MEDIA_TYPES.put(ext, "video/" + ext);
        }
        for (String ext : new String[]{"mp3", "m4a", "aac", "wav", "flac", "ogg", "oga", "opus", "wma", "amr",
                "ape", "mid", "midi", "mka"}) {
            MEDIA_TYPES.put(ext, "audio/" + ext);
        }
        // These entries overwrite the generic ones from the loops, so "mkv" maps to
        // "video/x-matroska" rather than "video/mkv".
        MEDIA_TYPES.put("mp4", "video/mp4");
        MEDIA_TYPES.put("mkv", "video/x-matroska");
        MEDIA_TYPES.put("mp3", "audio/mpeg");
    }

    private MimeTypeResolver() {
    }

    public static Result resolve(String path) {
        String mimeType = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // The dot must not be last and must follow the last '/', so "clip." and "/a.b/file"
            // give no extension, while "/x/Clip.MKV" gives "mkv".
            if (dot >= 0 && dot < path.length() - 1 && dot > path.lastIndexOf('/')) {
                String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    mimeType = MEDIA_TYPES.get(extension);
                }
            }
        }
        // A Result is always returned; its mimeType is null for a null path, a missing extension
        // or an extension neither table knows.
        return new Result(mimeType);
    }

    /**
     * The resolved type; null when the extension is unknown.
     */
    public static final class Result {
        public final String mimeType;

        Result(String mimeType) {
            this.mimeType = mimeType;
        }

        public boolean isVideo() {
            return mimeType != null && mimeType.startsWith("video/");
        }

        public boolean isAudio() {
            return mimeType != null && mimeType.startsWith("audio/");
        }
    }
}
