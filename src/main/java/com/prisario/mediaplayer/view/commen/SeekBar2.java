package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.mediaplayer.entity.VideoBookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main seek bar. Besides dragging it can mark bookmark positions, highlight an A-B
 * range, act as a speed bar (a centre mark the thumb snaps to) and be driven by a swipe gesture
 * elsewhere on the screen ("touch seek").
 */
public class SeekBar2 extends BaseSeekBar {

    /** Receives progress and drag events of a SeekBar2. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar2 seekBar);

        void onStopTrackingTouch(SeekBar2 seekBar);
    }

    /** A full-screen-width swipe seeks this far at most (ms). */
    private static final int TOUCH_SEEK_RANGE = 120000;

    private OnSeekBarChangeListener listener;
    private final List<VideoBookmark> tagPoints = new ArrayList<>();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rangeStart;
    private int rangeEnd;
    private boolean rangeState;
    private boolean speedSeekBar;
    private boolean touchSeeking;
    private int touchSeekStart;
    private int touchSeekRange;

    public SeekBar2(Context context) {
        super(context);
    }

    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the progress, optionally moving the thumb there in a short animation. */
    public void setProgressAnimated(int progress, boolean animate) {
        if (animate) {
            animateProgress(progress);
        } else {
            setProgress(progress);
        }
    }

    /**
     * A speed bar marks its middle (the normal speed) and a drag that ends near the middle snaps
     * to it.
     */
    public void setSpeedSeekBar(boolean speedSeekBar) {
        this.speedSeekBar = speedSeekBar;
        invalidate();
    }

    /** X of the thumb centre in window coordinates. */
    public int getThumbCenter() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[0] + Math.round(getThumbX());
    }

    /** Marks the bookmarks' positions (in progress units) on the track. */
    public void setTagPoints(List<VideoBookmark> points) {
        tagPoints.clear();
        if (points != null) {
            tagPoints.addAll(points);
        }
        invalidate();
    }

    public void removeTagPoint(VideoBookmark point) {
        if (tagPoints.remove(point)) {
            invalidate();
        }
    }

    /** Sets the A-B range; it is drawn while the range state is on. */
    public void setRange(int start, int end) {
        rangeStart = Math.min(start, end);
        rangeEnd = Math.max(start, end);
        invalidate();
    }

    public void setIsRangeState(boolean rangeState) {
        this.rangeState = rangeState;
        invalidate();
    }

    /** True while the thumb is dragged or a gesture seek runs. */
    public boolean isSeekActive() {
        return isDragging() || touchSeeking;
    }

    public boolean isTouchSeeking() {
        return touchSeeking;
    }

    /**
     * Starts (start = true) or ends a seek driven by a swipe gesture over the video. The duration
     * (ms) sets how far a swipe can move: a full screen width covers at most two minutes.
     */
    public void startTouchSeek(boolean start, int duration) {
        if (start && !touchSeeking) {
            touchSeeking = true;
            touchSeekStart = getProgress();
            touchSeekRange = Math.max(1, Math.min(duration > 0 ? duration : getMax(), TOUCH_SEEK_RANGE));
            setPressed(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        } else if (!start && touchSeeking) {
            finishTouchSeek();
        }
    }

    /**
     * Moves a gesture seek: distance is the horizontal swipe distance in pixels since the gesture
     * began (positive = forward). The gesture's up or cancel event ends the seek.
     */
    public void updateTouchSeek(MotionEvent event, float distance) {
        if (!touchSeeking) {
            return;
        }
        int action = event != null ? event.getActionMasked() : MotionEvent.ACTION_MOVE;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishTouchSeek();
            return;
        }
        float screenWidth = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        int delta = Math.round(distance / screenWidth * touchSeekRange);
        applyProgress(touchSeekStart + delta, true);
    }

    private void finishTouchSeek() {
        touchSeeking = false;
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onStartTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    protected void onStopTouch() {
        if (speedSeekBar) {
            int middle = getMax() / 2;
            if (Math.abs(getProgress() - middle) <= Math.max(1, getMax() / 50)) {
                applyProgress(middle, true);
            }
        }
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void onDrawTrack(Canvas canvas, RectF track) {
        int color = getThumbColors().getDefaultColor();
        float width = track.width();
        if (rangeState && rangeEnd > rangeStart) {
            markPaint.setColor((color & 0x00ffffff) | 0x80000000);
            float left = track.left + width * clamp(rangeStart) / getMax();
            float right = track.left + width * clamp(rangeEnd) / getMax();
            canvas.drawRect(left, track.top, right, track.bottom, markPaint);
        }
        float radius = Math.max(2f, track.height());
        if (speedSeekBar) {
            markPaint.setColor(color);
            canvas.drawCircle(track.centerX(), track.centerY(), radius, markPaint);
        }
        if (!tagPoints.isEmpty()) {
            markPaint.setColor(0xffffcc00);
            for (VideoBookmark point : tagPoints) {
                float x = track.left + width * clamp(point.getPosition()) / getMax();
                canvas.drawCircle(x, track.centerY(), radius, markPaint);
            }
        }
    }
}
