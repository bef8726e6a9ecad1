/*
 * Wraps an app transformation so the image library can apply it, passing it the source bitmap
 * together with the request. The disk cache key joins the transformation's key with the request's
 * target size, so each size is cached apart, while equality and hash use the transformation key
 * alone.
 */
package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import transform.BaseTransformation;

/**
 * Runs an app transformation ({@link BaseTransformation}) inside the image library's pipeline.
 */
final class GlideTransformation extends BitmapTransformation {

    private final BaseTransformation transformation;
    private final ImageRequest request;

    GlideTransformation(BaseTransformation transformation, ImageRequest request) {
        this.transformation = transformation;
        this.request = request;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = transformation.transform(toTransform, request);
        // A null result keeps the source bitmap unchanged.
        return result != null ? result : toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // A transformation key K with a 200 by 100 request gives "K200x100".
        String key = transformation.getKey() + request.width + "x" + request.height;
        messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // The request size plays no part here, unlike in the disk cache key.
        return o instanceof GlideTransformation
                && ((GlideTransformation) o).transformation.getKey().equals(transformation.getKey());
    }

    @Override
    public int hashCode() {
        return transformation.getKey().hashCode();
    }
}
