package image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

import transform.BaseTransformation;

/**
 * What {@link ImageLoader} should show: the picture of a media item (its chosen artwork, a
 * video's frame, a song's album art), of a media set (its artwork or cover file) or of a path,
 * with the placeholder shown meanwhile and on failure. Low-level requests fill the public fields
 * instead: a scheme ("file", "assets", "http") and path, a target size, a bitmap config and a
 * transformation.
 */
public class ImageRequest {

    public String scheme;
    public String path;
    public int width;
    public int height;
    public Bitmap.Config config;
    public BaseTransformation transformation;

    private Object source;
    private int placeholder;

    public ImageRequest() {
    }

    public ImageRequest(MediaItem item) {
        this.source = item;
    }

    public ImageRequest(MediaSet set) {
        this.source = set;
    }

    public ImageRequest(String path) {
        this.source = path;
    }

    /**
     * The drawable shown while loading and when there is no picture.
     */
    public ImageRequest setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    /**
     * The model handed to the image library, or null when there is nothing to load.
     */
    public Object getModel() {
        if (source instanceof MediaItem) {
            return modelOf((MediaItem) source);
        }
        if (source instanceof MediaSet) {
            return modelOf((MediaSet) source);
        }
        if (source instanceof String) {
            return modelOf((String) source);
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if ("assets".equals(scheme)) {
            return Uri.parse("file:///android_asset/" + path);
        }
        if ("http".equals(scheme) || path.startsWith("http")) {
            return path;
        }
        return new File(path);
    }

    static Object modelOf(MediaItem item) {
        if (!TextUtils.isEmpty(item.getArtwork())) {
            return new File(item.getArtwork());
        }
        if (item.isAudio()) {
            return item.getAlbumId() > 0 ? albumArtUri(item.getAlbumId()) : null;
        }
        String path = item.getPath();
        // A network stream has no local frame to show.
        return path != null && path.startsWith("http") ? null : modelOf(path);
    }

    static Object modelOf(MediaSet set) {
        if (!TextUtils.isEmpty(set.getAlbumNetPath())) {
            return modelOf(set.getAlbumNetPath());
        }
        if (!TextUtils.isEmpty(set.getCoverPath())) {
            return modelOf(set.getCoverPath());
        }
        return set.getAlbumId() > 0 ? albumArtUri(set.getAlbumId()) : null;
    }

    static Object modelOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:")) {
            return path.startsWith("http") ? path : Uri.parse(path);
        }
        if (path.startsWith("skin")) {
            return Uri.parse("file:///android_asset/" + path);
        }
        return new File(path);
    }

    private static Uri albumArtUri(long albumId) {
        return Uri.parse("content://media/external/audio/albumart/" + albumId);
    }
}
