/*
 * Keeps three fractions of the video's length: the left and right range ends and the play
 * position. It maps them to x positions on a track inset by one handle width on each side, so both
 * handles fit inside the view. onDraw tiles the frame bitmap across the track, dims the parts
 * outside the range, and draws the border, the handles and the position line. A touch-down picks
 * which value a drag moves. onDrag then updates that value, keeping right minus left at least
 * minRange and the position inside the range, and reports through the listener.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * Trim bar of the video cutter: a strip of video frames with a left and a right handle marking
 * the kept range (fractions 0 to 1 of the video) and a line at the play position. Dragging a
 * handle changes the range (never shorter than the minimum range); dragging elsewhere moves the
 * play position inside the range.
 */
public class VideoCutRangeView extends View {

    /** Told of range and position changes; isDragging is true for the user's drags. */
    public interface OnViewRangeChangedListener {
        /**
         * Called only from drags, so isDragging is always true here.
         */
        void onRangeChanged(VideoCutRangeView rangeView, boolean isDragging, float left, float right);

        /**
         * Fired from setProgress, both for drags and for calls from code.
         */
        void onSeekPosition(VideoCutRangeView rangeView, boolean isDragging, float position);
    }

    /**
     * Which value the current touch moves; chosen on ACTION_DOWN and reset on up or cancel.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_POSITION = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final int handleWidth;
    private OnViewRangeChangedListener listener;
    private Bitmap frameBitmap;
    private float left = 0f;
    private float right = 1f;
    private float progress;
    /**
     * Starts at 0, so until setMinRange is called the two handles can meet.
     */
    private float minRange;
    private int touchTarget = TOUCH_NONE;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handles are 12 dp wide and drawn outside the range: the left one left of its line, the
        // right one right of it.
        handleWidth = DensityUtil.dp2px(context, 12);
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Frame shown along the strip (repeated to fill it). */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        frameBitmap = bitmap;
        invalidate();
    }

    /** Smallest allowed range, as a fraction of the video. */
    public void setMinRange(float minRange) {
        // The current range is not adjusted, so a new minimum only takes effect on the next handle
        // drag.
        this.minRange = Math.max(0, Math.min(1, minRange));
    }

    /** Moves the play-position line and reports it with the given dragging flag. */
    public void setProgress(float progress, boolean isDragging) {
        // Clamped to 0..1 but not to the range; only the drag path clamps it to left..right.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
        if (listener != null) {
            listener.onSeekPosition(this, isDragging, this.progress);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private float trackLeft() {
        return getPaddingLeft() + handleWidth;
    }

    private float trackWidth() {
        // At least 1, so fractionOf never divides by zero before layout or when padding and
        // handles fill the view.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private float xOf(float fraction) {
        return trackLeft() + trackWidth() * fraction;
    }

    private float fractionOf(float x) {
        // Inverse of xOf, clamped; e.g. trackLeft 12, trackWidth 200 and x 112 give 0.5.
        return Math.max(0, Math.min(1, (x - trackLeft()) / trackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float trackRight = trackLeft() + trackWidth();
        if (frameBitmap != null && !frameBitmap.isRecycled() && frameBitmap.getHeight() > 0) {
            // Each tile keeps the bitmap's aspect ratio at the strip height; a 160x90 frame on a
            // 45 px strip is 80 px wide.
            float tileWidth = frameBitmap.getWidth() * (bottom - top) / frameBitmap.getHeight();
            srcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            // The step is at least 1 px, so a tiny tileWidth cannot stall the loop.
            for (float x = trackLeft(); x < trackRight; x += Math.max(1, tileWidth)) {
                dstRect.set(x, top, Math.min(x + tileWidth, trackRight), bottom);
                // The last tile is cut at trackRight, and the source width shrinks by the same
                // ratio, so the tile is cropped rather than squeezed; 30 of 80 px shows 60 of 160
                // source px.
                srcRect.right = Math.round(frameBitmap.getWidth() * dstRect.width() / tileWidth);
                canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);
            }
        } else {
            paint.setColor(0xff333333);
            canvas.drawRect(trackLeft(), top, trackRight, bottom, paint);
        }
        float leftX = xOf(left);
        float rightX = xOf(right);
        // Outside the kept range the strip is dimmed.
        paint.setColor(0x99000000);
        canvas.drawRect(trackLeft(), top, leftX, bottom, paint);
        canvas.drawRect(rightX, top, trackRight, bottom, paint);
        // When disabled, the border, handles and line are drawn in grey.
        int accent = isEnabled() ? 0xffffffff : 0xff888888;
        paint.setColor(accent);
        float line = DensityUtil.dp2px(getContext(), 2);
        canvas.drawRect(leftX, top, rightX, top + line, paint);
        canvas.drawRect(leftX, bottom - line, rightX, bottom, paint);
        canvas.drawRect(leftX - handleWidth, top, leftX, bottom, paint);
        canvas.drawRect(rightX, top, rightX + handleWidth, bottom, paint);
        float progressX = xOf(progress);
        canvas.drawRect(progressX - line / 2, top, progressX + line / 2, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's hit zone reaches one handle width either side of its centre; left
                // is tested first, so it wins where the zones overlap.
                if (Math.abs(x - (xOf(left) - handleWidth / 2f)) <= handleWidth) {
                    touchTarget = TOUCH_LEFT;
                } else if (Math.abs(x - (xOf(right) + handleWidth / 2f)) <= handleWidth) {
                    touchTarget = TOUCH_RIGHT;
                } else {
                    touchTarget = TOUCH_POSITION;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Applied on down too, so a tap away from the handles seeks at once and a tap on a
                // handle moves it to the finger.
                onDrag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                onDrag(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    private void onDrag(float x) {
        float fraction = fractionOf(x);
        if (touchTarget == TOUCH_LEFT) {
            // Left may come no closer than minRange to right and not below 0; with right 0.5,
            // minRange 0.1 and the finger at 0.45, left becomes 0.4.
            left = Math.min(fraction, right - minRange);
            left = Math.max(0, left);
        } else if (touchTarget == TOUCH_RIGHT) {
            right = Math.max(fraction, left + minRange);
            right = Math.min(1, right);
        } else if (touchTarget == TOUCH_POSITION) {
            // The position is clamped to the range before setProgress reports it; onRangeChanged
            // is not called for position drags.
            setProgress(Math.max(left, Math.min(right, fraction)), true);
            return;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, true, left, right);
        }
        // The position stays inside the range.
        if (progress < left || progress > right) {
            // A position left outside by the handle move jumps to left after a left-handle drag
            // and to right after a right-handle drag.
            setProgress(touchTarget == TOUCH_LEFT ? left : right, true);
        }
    }
}
