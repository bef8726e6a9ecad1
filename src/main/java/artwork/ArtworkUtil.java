package artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.theme.BitmapUtils;
import data.MediaLibrary;
import g8.AlbumArt;
import image.ImageRequest;
import library.LibraryExecutor;
import util.AppContext;

/**
 * Album artwork: changing the artwork of a song or a set (stored in the media library and pushed
 * to the playing queue), reading picked or downloaded pictures into files, and small helpers
 * that put artwork into views.
 */
public final class ArtworkUtil {

    /** Colour given to artwork whose picture offers none. */
    private static final int DEFAULT_COLOR = 0xFF3F7CFF;

    private ArtworkUtil() {
    }

    /**
     * Puts a new artwork on the data's song or set ({@code null} goes back to the default). The
     * data keeps the previous path as {@link AlbumData#getArtworkPath()}. The library and the
     * player are updated off the main thread.
     */
    public static void setArtworkPath(final AlbumData data, final String path) {
        data.changeArtwork(path);
        Runnable work = () -> {
            if (data.getSourceType() == AlbumData.SOURCE_ITEM) {
                MediaItem item = new MediaItem();
                item.setId(data.getId());
                List<MediaItem> items = new ArrayList<>();
                items.add(item);
                MediaLibrary.saveItemArtwork(items, path);
                AudioController.getInstance().setAlbumItem(data);
            } else {
                MediaSet set = new MediaSet(data.getSetType() != 0 ? data.getSetType() : data.getId(), data.getName(), 0);
                MediaLibrary.saveSetArtwork(set, path);
                if (data.applyAll && set.getId() < 0) {
                    List<MediaItem> items = MediaLibrary.queryItems(0, set, false);
                    MediaLibrary.saveItemArtwork(items, path);
                    AudioController.getInstance().updateSetAlbum(items, data);
                }
            }
            AudioController.getInstance().notifyMusicListChanged();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LibraryExecutor.execute(work);
        } else {
            work.run();
        }
    }

    /**
     * Downloads a picture found online and makes it the data's artwork (in the background).
     */
    public static void saveCover(final AlbumData data, final String url) {
        LibraryExecutor.execute(() -> {
            File file = new File(artworkDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                setArtworkPath(data, file.getAbsolutePath());
            } catch (IOException e) {
                file.delete();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * The file path of a picked picture: the media store's path when it has one, else a copy of
     * the picture in the app's artwork folder. Null when the uri gives nothing.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                String path = cursor.getString(0);
                if (new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Not a media store uri: the picture is copied below.
        }
        File file = new File(artworkDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }

    /**
     * Loads a song's artwork with its main colour and hands it to the target (a failure when the
     * song has none).
     */
    @SuppressWarnings("unchecked")
    public static void loadArtwork(Context context, MediaItem item, final Target target) {
        Object model = new ImageRequest(item).getModel();
        if (model == null) {
            target.onLoadFailed(null);
            return;
        }
        Glide.with(context.getApplicationContext()).asBitmap().load(model).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                LibraryExecutor.execute(() -> {
                    final AlbumArt art = new AlbumArt(bitmap, BitmapUtils.getDominantColor(bitmap, DEFAULT_COLOR));
                    new Handler(Looper.getMainLooper()).post(() -> target.onResourceReady(art, null));
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Shows a drawable (cancelling any load pending for the view).
     */
    public static void setDrawable(ImageView view, Drawable drawable) {
        Glide.with(view).clear(view);
        view.setImageDrawable(drawable);
    }

    /**
     * Shows a plain colour.
     */
    public static void setColor(ImageView view, Integer color) {
        Glide.with(view).clear(view);
        view.setImageDrawable(new ColorDrawable(color == null ? 0 : color));
    }

    /**
     * Shows a drawable resource with rounded corners.
     */
    public static void setBackground(ImageView view, int resId, int cornerRadius) {
        Glide.with(view).load(resId).transform(new RoundedCorners(Math.max(1, cornerRadius))).into(view);
    }

    /**
     * Shows an album picture resource.
     */
    public static void setAlbumArt(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    private static File artworkDir() {
        File dir = new File(AppContext.getInstance().getContext().getFilesDir(), "artwork");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
