/*
 * Draws a bitmap scaled into the drawable's bounds, with an optional solid tint color painted over
 * it. onBoundsChange rebuilds the Matrix for the scale type each time the bounds change, and draw
 * paints the bitmap through that Matrix inside a clip of the bounds, so draw relies on the Matrix
 * built for the latest bounds. Alpha and color filter go to the Paint, which the bitmap uses and
 * drawColor does not.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView.ScaleType;

import app.player.common.TimeFormatter;

public class BitmapScaleDrawable extends Drawable {

    private Bitmap bitmap;
    private Paint paint;
    private ScaleType scaleType;
    private Matrix matrix;
    /**
     * Color painted over the whole clipped area after the bitmap; 0 means no overlay.
     */
    private int tint;

    public BitmapScaleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix = new Matrix();
        scaleType = ScaleType.CENTER_CROP;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public BitmapScaleDrawable(Bitmap bitmap, int tint) {
        this(bitmap);
        this.tint = tint;
    }

    /**
     * Resets first so a null bitmap leaves the identity matrix. In CENTER_CROP the tighter side
     * sets the scale and the other side is centered and cut off: a 200x100 bitmap in 100x100
     * bounds gives 200*100 > 100*100, so scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        matrix.reset();
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (scaleType == ScaleType.CENTER_CROP) {
            float scale;
            float dx = 0, dy = 0;
            if (w * bounds.height() > h * bounds.width()) {
                scale = (float) bounds.height() / h;
                dx = (bounds.width() - w * scale) * 0.5f;
            } else {
                scale = (float) bounds.width() / w;
                dy = (bounds.height() - h * scale) * 0.5f;
            }
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (int) (dx + 0.5f), bounds.top + (int) (dy + 0.5f));
        } else if (scaleType == ScaleType.CENTER) {
            float dx = (int) ((bounds.width() - w) * 0.5f + 0.5f);
            float dy = (int) ((bounds.height() - h) * 0.5f + 0.5f);
            matrix.setTranslate(dx, dy);
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            float scale;
            if (w <= bounds.width() && h <= bounds.height()) {
                scale = 1.0f;
            } else {
                scale = Math.min((float) bounds.width() / (float) w,
                        (float) bounds.height() / (float) h);
            }
            float dx = (int) ((bounds.width() - w * scale) * 0.5f + 0.5f);
            float dy = (int) ((bounds.height() - h * scale) * 0.5f + 0.5f);
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }
    }

    /**
     * The clip keeps a cropped bitmap inside the bounds, and restore removes it for the caller.
     * The tint is drawn even when the bitmap is null.
     */
    @Override
    public void draw(Canvas canvas) {
        TimeFormatter.begin();
        canvas.save();
        canvas.clipRect(getBounds());
        if (bitmap != null) {
            Log.e("PictureDrawable", "draw: " + bitmap.getWidth()
                    + "x" + bitmap.getHeight());
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (tint != 0) {
            canvas.drawColor(tint);
        }
        canvas.restore();
        TimeFormatter.end("PictureDrawable");
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent because the tint, and any area the bitmap leaves uncovered, can let
     * content below show through.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
