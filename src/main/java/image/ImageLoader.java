package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import executor.BackgroundExecutor;

/**
 * Shows media pictures in image views through the image library (memory and disk cached, loaded
 * off the main thread): video frames, album art, chosen artwork, set covers, downloaded pictures
 * and drawable resources. View loads must be started on the main thread.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Loads the request's picture into the view.
     */
    public static void load(ImageView view, ImageRequest request) {
        RequestBuilder<Drawable> builder = Glide.with(view).load(request.getModel());
        if (request.getPlaceholder() != 0) {
            builder = builder.placeholder(request.getPlaceholder()).error(request.getPlaceholder())
                    .fallback(request.getPlaceholder());
        }
        if (request.transformation != null) {
            builder = builder.transform(new GlideTransformation(request.transformation, request));
        }
        builder.into(view);
    }

    public static void load(ImageView view, MediaItem item, int placeholder) {
        load(view, new ImageRequest(item).setPlaceholder(placeholder));
    }

    public static void load(ImageView view, MediaSet set, int placeholder) {
        load(view, new ImageRequest(set).setPlaceholder(placeholder));
    }

    /**
     * Loads the picture of a set as a square bitmap of the given size into a target (the target
     * gets a failure when the set has none).
     */
    @SuppressWarnings("unchecked")
    public static void load(Context context, CustomTarget target, MediaSet set, int size) {
        Glide.with(context).asBitmap().load(new ImageRequest(set).getModel()).override(size, size).centerCrop()
                .into(target);
    }

    /**
     * Loads a picture from a path, a uri or a web address.
     */
    public static void loadImage(ImageView view, String path, int placeholder) {
        load(view, new ImageRequest(path).setPlaceholder(placeholder));
    }

    public static void loadImage(ImageView view, String path) {
        load(view, new ImageRequest(path));
    }

    /**
     * Shows a drawable resource (and cancels any load pending for the view).
     */
    public static void loadResource(ImageView view, int resId) {
        Glide.with(view).clear(view);
        view.setImageResource(resId);
    }

    /**
     * Shows the item's picture blurred, as the backdrop of the lock screen.
     */
    public static void loadSkin(ImageView view, MediaItem item) {
        ImageRequest request = new ImageRequest(item);
        request.transformation = new app.theme.BitmapUtils.BlurTransformation(20);
        load(view, request);
    }

    /**
     * Decodes the request's picture to a bitmap of its size, config and transformation.
     *
     * @param callback told on the main thread when {@code sync} is false
     * @param sync     true to load on the calling (worker) thread and return the bitmap
     * @return the bitmap when loaded synchronously, else null
     */
    public static Bitmap loadBitmap(Context context, final ImageRequest request, final BitmapCallback callback, boolean sync) {
        final Context appContext = context.getApplicationContext();
        if (sync) {
            return decode(appContext, request);
        }
        BackgroundExecutor.getExecutor().execute(() -> {
            final Bitmap bitmap = decode(appContext, request);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onBitmap(bitmap));
            }
        });
        return null;
    }

    private static Bitmap decode(Context context, ImageRequest request) {
        Object model = request.getModel();
        if (model == null) {
            return null;
        }
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(model);
        if (request.transformation != null) {
            builder = builder.transform(new GlideTransformation(request.transformation, request));
        }
        if (request.config == Bitmap.Config.RGB_565) {
            builder = builder.format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);
        }
        int width = request.width > 0 ? request.width : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
        int height = request.height > 0 ? request.height : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
        try {
            return builder.submit(width, height).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Receives a bitmap loaded in the background (null when it could not be loaded).
     */
    public interface BitmapCallback {
        void onBitmap(@Nullable Bitmap bitmap);
    }
}
