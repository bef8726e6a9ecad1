package transform;

import android.graphics.Bitmap;

import image.ImageRequest;

/**
 * A change applied to a decoded bitmap of an image request. The base crops the bitmap to the
 * request's size (scaling it to cover that size, then cutting the middle); subclasses add their
 * own step after it.
 */
public abstract class BaseTransformation {

    /**
     * Identifies the transformation (with its settings) for caching.
     */
    public abstract String getKey();

    /**
     * @return the changed bitmap, or null when there is none to change
     */
    public Bitmap transform(Bitmap bitmap, ImageRequest request) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = request.width;
        int height = request.height;
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }
}
