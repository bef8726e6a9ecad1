package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" mark of a list row: three bars going up and down while shown.
 */
public class PlayStateView extends View {

    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    /** Shows (and animates) or hides the mark. */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) (BARS * 2 - 1);
        long time = SystemClock.uptimeMillis();
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            // Each bar swings between a fifth and the full height, out of phase with the others.
            double phase = time / 180.0 + i * 2.1;
            float level = 0.2f + 0.8f * (float) (0.5 + 0.5 * Math.sin(phase));
            float left = getPaddingLeft() + i * 2 * slot;
            canvas.drawRect(left, bottom - height * level, left + slot, bottom, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
