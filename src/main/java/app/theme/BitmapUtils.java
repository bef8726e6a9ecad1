/*
 * Derives one usable color from a bitmap and loads screen-sized, blurred bitmaps for theme
 * backgrounds. getDominantColor runs Palette over the bottom quarter of the image and falls back
 * to single bottom-row pixels. loadBlurredBitmap shrinks the requested size as the blur grows,
 * picks a scheme from the path prefix, and hands an ImageRequest carrying a BlurTransformation to
 * ImageLoader. BlurTransformation tries RenderScript for small radii and FastBlur otherwise.
 * Exceptions are logged, and the caller gets the default color or null instead.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import cache.UrlFileCache;

import image.ImageLoader;
import image.ImageRequest;

import androidx.palette.graphics.Palette;

import util.AppContext;
import util.ColorUtils;
import util.Logger;
import util.ScreenUtils;

public abstract class BitmapUtils {
    /**
     * Palette filter callback: rejects any color that ColorUtils marks unsuitable, so such colors
     * never form swatches.
     */
    private static boolean isUsableColor(int color, float[] hsl) {
        return !ColorUtils.isUnsuitableColor(color);
    }

    /**
     * Tries the dominant, then the vibrant palette color, then the bottom-center, bottom-left and bottom-right
     * pixels, and returns the first suitable color. It returns defaultColor for a null bitmap, on
     * any exception, or when every candidate is unsuitable.
     */
    public static int getDominantColor(Bitmap bitmap, int defaultColor) {
        try {
            if (bitmap == null) {
                return defaultColor;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Only the bottom quarter of the bitmap is sampled
            Palette palette = Palette.from(bitmap)
                    .addFilter(BitmapUtils::isUsableColor)
                    .setRegion(0, h * 3 / 4, w, h).generate();
            // getDominantColor returns defaultColor when no swatch survives the filter, so the
            // result is checked again and an unsuitable default moves on to the next candidate.
            int dominantColor = palette.getDominantColor(defaultColor);
            if (!ColorUtils.isUnsuitableColor(dominantColor)) {
                return dominantColor;
            }
            int swatchColor = palette.getVibrantColor(defaultColor);
            if (!ColorUtils.isUnsuitableColor(swatchColor)) {
                return swatchColor;
            }
            // The pixel fallbacks read the last row: center first, then the left edge, then the
            // right edge; an exception from any step lands in the catch and yields defaultColor.
            int image = bitmap.getPixel(w / 2, h - 1);
            if (!ColorUtils.isUnsuitableColor(image)) {
                return image;
            }
            image = bitmap.getPixel(0, h - 1);
            if (!ColorUtils.isUnsuitableColor(image)) {
                return image;
            }
            image = bitmap.getPixel(w - 1, h - 1);
            if (!ColorUtils.isUnsuitableColor(image)) {
                return image;
            }
        } catch (Exception e) {
            Logger.d("BitmapUtils", e);
        }

        return defaultColor;
    }

    /**
     * Loads the image at path, sized to the screen and shrunk when blur > 0, then blurred with
     * radius blur; returns null on any exception.
     */
    public static Bitmap loadBlurredBitmap(String path, int blur) {
        try {
            Application application = AppContext.getInstance().getApplication();
            int width = ScreenUtils.getScreenWidth(application);
            int height = ScreenUtils.getScreenHeight(application);
            if (blur > 0) {
                // A stronger blur needs a smaller bitmap; width is rounded down to a multiple of 40
                int newWidth = (int) Math.max(80.0f, width - (width * blur / 50.0f));
                newWidth = newWidth / 40 * 40;
                height = (int) (newWidth / (float) width * height);
                width = newWidth;
            }
            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = width;
            request.height = height;
            // The "http" prefix also matches https; such images are read from the local file path
            // that UrlFileCache gives for the URL.
            if (path.startsWith("http")) {
                request.scheme = "file";
                request.path = UrlFileCache.getFilePath(path);
            } else if (path.startsWith("skin")) {
                request.scheme = "assets";
                request.path = path;
            } else {
                request.scheme = "file";
                request.path = path;
            }
            request.transformation = new BlurTransformation(blur);
            return ImageLoader.loadBitmap(application, request, null, true);
        } catch (Exception e) {
            Logger.d("BitmapUtils", e);
        }
        return null;
    }

    public static class BlurTransformation extends transform.BaseTransformation {

        /**
         * Appended to getKey, so transformations with different radii produce different keys.
         */
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageRequest request) {
            // The base transformation runs first; a null or recycled result yields null, and a
            // radius of zero or less returns it unblurred.
            Bitmap preBitmap = super.transform(bitmap, request);
            if (preBitmap == null || preBitmap.isRecycled()) {
                return null;
            }
            if (radius <= 0) {
                return preBitmap;
            }
            Bitmap.Config config = preBitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap blurBitmap = null;
            // Only radii below 25 try RenderScript. Larger radii, an RSRuntimeException or a null
            // result fall through to FastBlur, which uses the source config, or ARGB_8888 when the
            // bitmap reports none.
            if (radius < 25) {
                try {
                    blurBitmap = blur.RenderScriptBlur.blur(AppContext.getInstance().getApplication(), preBitmap, radius);
                } catch (RSRuntimeException e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            if (blurBitmap == null) {
                blurBitmap = blur.FastBlur.blur(preBitmap, radius, false, config);
            }
            return blurBitmap;
        }
    }
}
