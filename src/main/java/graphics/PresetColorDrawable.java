package graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Round swatch of a two-colour preset (e.g. the highlighted and the normal lyric colour): the
 * circle's upper-left half shows the first colour and its lower-right half the second, inside a
 * thin translucent ring.
 */
public class PresetColorDrawable extends Drawable {

    private final Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * @param firstColor  colour of the upper-left half
     * @param secondColor colour of the lower-right half
     */
    public PresetColorDrawable(int firstColor, int secondColor) {
        firstPaint.setColor(firstColor);
        secondPaint.setColor(secondColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x33888888);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(1f, size / 24f);
        ringPaint.setStrokeWidth(stroke);
        float left = bounds.left + (bounds.width() - size) / 2f + stroke / 2f;
        float top = bounds.top + (bounds.height() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        // The diagonal from the upper right to the lower left splits the two colours.
        canvas.drawArc(oval, 135f, 180f, true, firstPaint);
        canvas.drawArc(oval, -45f, 180f, true, secondPaint);
        canvas.drawOval(oval, ringPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        firstPaint.setAlpha(alpha);
        secondPaint.setAlpha(alpha);
        ringPaint.setAlpha(0x33 * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        firstPaint.setColorFilter(colorFilter);
        secondPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
