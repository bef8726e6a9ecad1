// Part of the stand-in for the FFmpeg trim library's trim screen (maker library, not served
// here): the range bar of VTATrimActivity.
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that pick a range [min, max] of a media length in milliseconds.
 */
public class VideoTrimView extends View {

    /**
     * Told while the user drags a thumb.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(long minMs, long maxMs, boolean minMoved);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private long durationMs;
    private long minMs;
    private long maxMs;
    private int dragging = -1;
    private OnRangeChangedListener listener;

    public VideoTrimView(Context context) {
        this(context, null);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0x33FFFFFF);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFF2F8CFF);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Sets the media length and selects all of it.
     */
    public void setDuration(long durationMs) {
        this.durationMs = Math.max(0, durationMs);
        this.minMs = 0;
        this.maxMs = this.durationMs;
        invalidate();
    }

    public long getMinRange() {
        return minMs;
    }

    public long getMaxRange() {
        return maxMs;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float width() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float toX(long ms) {
        return durationMs == 0 ? left() : left() + width() * ms / durationMs;
    }

    private long toMs(float x) {
        float ratio = Math.max(0, Math.min(1, (x - left()) / width()));
        return Math.round(ratio * durationMs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, left() + width(), y, trackPaint);
        float minX = toX(minMs);
        float maxX = toX(maxMs);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || durationMs == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged; on a tie the one that can still move is taken.
                float toMin = Math.abs(x - toX(minMs));
                float toMax = Math.abs(x - toX(maxMs));
                dragging = toMin < toMax || (toMin == toMax && x < toX(minMs)) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        long ms = toMs(x);
        if (dragging == 0) {
            minMs = Math.min(ms, maxMs);
        } else if (dragging == 1) {
            maxMs = Math.max(ms, minMs);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(minMs, maxMs, dragging == 0);
        }
    }
}
