package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Translucent half-oval that bulges from one side edge of the video: the backdrop of the
 * double-tap rewind (left) and fast-forward (right) feedback.
 */
public abstract class OvalOverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final boolean fromLeft;

    protected OvalOverlayView(Context context, AttributeSet attrs, boolean fromLeft) {
        super(context, attrs);
        this.fromLeft = fromLeft;
        paint.setColor(0x33ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // An oval twice as wide as the view, half of it hanging out over the side edge.
        if (fromLeft) {
            oval.set(-width, -height * 0.25f, width, height * 1.25f);
        } else {
            oval.set(0, -height * 0.25f, width * 2f, height * 1.25f);
        }
        canvas.drawOval(oval, paint);
    }
}
