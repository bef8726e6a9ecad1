/*
 * Draws an anti-aliased circle outline centred in the padded area, with a 2 dp stroke that is
 * white until setRingColor repaints it in another colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * A ring (circle outline) filling the view, e.g. around the selected colour of a theme list.
 */
public class CircleRingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRingView(Context context) {
        this(context, null);
    }

    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        paint.setColor(0xffffffff);
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Half the stroke width is subtracted so the stroke stays inside the padded box: with 48
        // px of content and a 4 px stroke, the radius is 22 and the outer edge reaches 24.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - half;
        // If padding leaves no room, nothing is drawn.
        if (radius > 0) {
            float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
