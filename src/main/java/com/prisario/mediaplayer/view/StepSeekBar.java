/*
 * Extends SeekBar2 with two optional drawables. A step-mark drawable is painted at evenly spaced
 * points along the track through the onDrawTrack hook. A thumb drawable is painted after the
 * superclass draw and then replaces the built-in round thumb. Both are centred on their point and
 * use the drawable's intrinsic size, falling back to a size derived from the track or from the
 * thumb.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.prisario.mediaplayer.view.commen.SeekBar2;

/**
 * SeekBar2 with step marks: a mark drawable at every quarter of the track and, when set, a
 * drawable thumb instead of the round one.
 */
public class StepSeekBar extends SeekBar2 {

    /**
     * Number of intervals; the loop draws STEPS + 1 marks, so 4 gives marks at 0, 1/4, 1/2, 3/4
     * and 1 of the track.
     */
    private static final int STEPS = 4;
    private Drawable backgroundThumbDrawable;
    private Drawable stepThumbDrawable;

    public StepSeekBar(Context context) {
        super(context);
    }

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drawable of the step marks. */
    public void setBackgroundThumbDrawable(Drawable drawable) {
        backgroundThumbDrawable = drawable;
        invalidate();
    }

    /** Drawable of the thumb. */
    public void setStepThumbDrawable(Drawable drawable) {
        stepThumbDrawable = drawable;
        // Turns the superclass's round thumb off while a drawable thumb is set, and back on when
        // the thumb is cleared with null.
        setDrawThumb(drawable == null);
        invalidate();
    }

    @Override
    protected void onDrawTrack(Canvas canvas, RectF track) {
        super.onDrawTrack(canvas, track);
        // Fallback mark size for drawables without an intrinsic size is three track heights, e.g.
        // 9 px for a 3 px track.
        int size = Math.round(track.height() * 3);
        if (backgroundThumbDrawable != null) {
            for (int i = 0; i <= STEPS; i++) {
                drawCentered(canvas, backgroundThumbDrawable, track.left + track.width() * i / STEPS, track.centerY(), size);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepThumbDrawable != null) {
            // Copies the view's pressed and enabled state, so a state-list thumb shows the
            // matching image.
            stepThumbDrawable.setState(getDrawableState());
            // Drawn after super.onDraw, so it sits above the track and the marks; the fallback
            // size is the thumb diameter.
            drawCentered(canvas, stepThumbDrawable, getThumbX(), getTrackBounds().centerY(), getThumbRadius() * 2);
        }
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, float x, float y, int defaultSize) {
        // An intrinsic size of 0 or -1, as with colour drawables, falls back to defaultSize.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        int left = Math.round(x - w / 2f);
        int top = Math.round(y - h / 2f);
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
    }
}
