package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prisario.mediaplayer.view.commen.SeekBar2;

import util.DensityUtil;

/**
 * Sleep-timer bar: the progress is a number of minutes (0 to 120) and can be shown above the
 * thumb as hours:minutes.
 */
public class SleepSeekBar extends SeekBar2 {

    private static final int MAX_MINUTES = 120;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showProgressText;

    public SleepSeekBar(Context context) {
        this(context, null);
    }

    public SleepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_MINUTES);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(context, 12));
        textPaint.setColor(0xffffffff);
    }

    /** Shows the minute count above the thumb; the text gets room above the track. */
    public void setShowProgressText(boolean show) {
        if (showProgressText == show) {
            return;
        }
        showProgressText = show;
        int textHeight = Math.round(textPaint.getFontSpacing());
        setPadding(getPaddingLeft(), getPaddingTop() + (show ? textHeight : -textHeight), getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showProgressText) {
            textPaint.setColor(getThumbColors().getDefaultColor());
            // Hours and minutes, e.g. 90 minutes shows as 1:30.
            String text = String.format(java.util.Locale.US, "%d:%02d", getProgress() / 60, getProgress() % 60);
            float x = Math.max(textPaint.measureText(text) / 2, Math.min(getWidth() - textPaint.measureText(text) / 2, getThumbX()));
            float y = getTrackBounds().top - getThumbRadius() - textPaint.descent();
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
