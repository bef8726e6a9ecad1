/*
 * Draws a fast-scroll thumb over the list after its content and keeps it visible for a short time
 * after each vertical scroll. A touch-down on a visible thumb is intercepted and starts a drag.
 * While the drag lasts, the parent may not take the gesture. Each move turns the thumb's top into
 * a fraction of the track, and scrollToFraction turns that fraction into an adapter position. When
 * row heights are known, it also gives a pixel offset. thumbShown, thumbDragging and thumbRect are
 * shared by drawing, hit-testing and dragging. thumbRect is recomputed before each use.
 */
package com.prisario.mediaplayer.view.recycle.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

/**
 * RecyclerView with a fast-scroll thumb on its right edge. The thumb shows while the list
 * scrolls (and fades out after a second); dragging it jumps through the list. Adapters that
 * implement FastScrollAdapter or SectionedAdapter give row heights so the thumb maps exactly.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /** Told when a drag of the fast-scroll thumb starts and ends. */
    public interface OnFastTouchListener {
        void onFastTouchStart();

        void onFastTouchEnd();
    }

    /**
     * Time in ms from the last showThumb call until hideThumb runs.
     */
    private static final long HIDE_DELAY = 1000;

    private boolean fastScrollEnabled;
    private OnFastTouchListener fastTouchListener;
    private Drawable thumbDrawable;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    /**
     * Default bar width when no drawable is set; half of it is also the corner radius of the grey
     * bar.
     */
    private final int thumbWidth;
    private final int thumbHeight;
    /**
     * Minimum width of the grab strip at the right edge, so a thin thumb is still easy to hit.
     */
    private final int touchWidth;
    private boolean thumbShown;
    private boolean thumbDragging;
    /**
     * Distance from the thumb's top to the finger at touch-down, so the thumb keeps its grip point
     * instead of jumping to the finger.
     */
    private float dragOffsetY;

    /**
     * Leaves a thumb that is being dragged on screen; the drag's end posts this again.
     */
    private final Runnable hideThumb = () -> {
        if (!thumbDragging) {
            thumbShown = false;
            invalidate();
        }
    };

    public FastScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = DensityUtil.dp2px(context, 6);
        thumbHeight = DensityUtil.dp2px(context, 48);
        touchWidth = DensityUtil.dp2px(context, 32);
        thumbPaint.setColor(0x99888888);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also reports onScrolled(0, 0) after a layout, and dy != 0 keeps
                // such calls and horizontal scrolls from showing the thumb.
                if (fastScrollEnabled && dy != 0 && canScroll()) {
                    showThumb();
                }
            }
        });
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        // Disabling hides the thumb at once instead of waiting for the timer.
        if (!enabled) {
            thumbShown = false;
        }
        invalidate();
    }

    public void setOnFastTouchListener(OnFastTouchListener listener) {
        fastTouchListener = listener;
    }

    /** Sets the drawable of the thumb (by resource id); without one a grey bar is drawn. */
    public void setScrollBarIcon(int resId) {
        // A resId of 0 drops the drawable, so the grey bar is drawn again.
        thumbDrawable = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
        invalidate();
    }

    /**
     * False when all the content fits, so a list that cannot scroll never gets a thumb.
     */
    private boolean canScroll() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    private void showThumb() {
        thumbShown = true;
        // Removing the pending runnable before posting restarts the timer, so the thumb stays for
        // a full second after the latest scroll.
        removeCallbacks(hideThumb);
        postDelayed(hideThumb, HIDE_DELAY);
        invalidate();
    }

    /**
     * The intrinsic size is used only when it is positive; drawables without one report -1 and
     * fall back to the default size.
     */
    private int thumbDrawWidth() {
        return thumbDrawable != null && thumbDrawable.getIntrinsicWidth() > 0 ? thumbDrawable.getIntrinsicWidth() : thumbWidth;
    }

    private int thumbDrawHeight() {
        return thumbDrawable != null && thumbDrawable.getIntrinsicHeight() > 0 ? thumbDrawable.getIntrinsicHeight() : thumbHeight;
    }

    /**
     * Example: range 2000 and offset 500 give a fraction of 0.25. With a height of 1000, no
     * padding and a 100 px thumb, the track is 900, so the thumb's top is 225.
     */
    private void updateThumbRect() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        int track = getHeight() - getPaddingTop() - getPaddingBottom() - thumbDrawHeight();
        float fraction = range > 0 ? computeVerticalScrollOffset() / (float) range : 0;
        float top = getPaddingTop() + Math.max(0, Math.min(1, fraction)) * Math.max(0, track);
        float right = getWidth() - getPaddingRight();
        thumbRect.set(right - thumbDrawWidth(), top, right, top + thumbDrawHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // thumbDragging keeps the thumb drawn even after the hide runnable has cleared thumbShown.
        if (fastScrollEnabled && (thumbShown || thumbDragging) && canScroll()) {
            updateThumbRect();
            if (thumbDrawable != null) {
                thumbDrawable.setBounds((int) thumbRect.left, (int) thumbRect.top, (int) thumbRect.right, (int) thumbRect.bottom);
                thumbDrawable.draw(canvas);
            } else {
                canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
            }
        }
    }

    private boolean isOnThumb(float x, float y) {
        updateThumbRect();
        // Only the left edge of the strip and the thumb's vertical span are checked.
        return x >= getWidth() - getPaddingRight() - Math.max(touchWidth, thumbDrawWidth())
                && y >= thumbRect.top && y <= thumbRect.bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The thumb can be grabbed only while it is shown. Returning true sends the rest of the
        // gesture to onTouchEvent.
        if (fastScrollEnabled && thumbShown && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && canScroll() && isOnThumb(e.getX(), e.getY())) {
            startThumbDrag(e.getY());
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (thumbDragging) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    scrollThumbTo(e.getY() - dragOffsetY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    thumbDragging = false;
                    // Lets the parent intercept touches again now that the drag is over.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (fastTouchListener != null) {
                        fastTouchListener.onFastTouchEnd();
                    }
                    // Posts the hide timer again, so the thumb fades out one second after release.
                    showThumb();
                    return true;
                // Other actions are consumed as well, so RecyclerView's own scrolling cannot react
                // during the drag.
                default:
                    return true;
            }
        }
        return super.onTouchEvent(e);
    }

    private void startThumbDrag(float y) {
        thumbDragging = true;
        dragOffsetY = y - thumbRect.top;
        // Stops any running fling, which would otherwise fight the jumps.
        stopScroll();
        removeCallbacks(hideThumb);
        getParent().requestDisallowInterceptTouchEvent(true);
        if (fastTouchListener != null) {
            fastTouchListener.onFastTouchStart();
        }
    }

    /** Scrolls so that the thumb's top sits at the given y. */
    private void scrollThumbTo(float thumbTop) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int track = getHeight() - getPaddingTop() - getPaddingBottom() - thumbDrawHeight();
        // Example: a thumb top of 450 on a 900 px track gives 0.5. The value is clamped to 0–1
        // when the finger goes past either end.
        float fraction = track > 0 ? (thumbTop - getPaddingTop()) / track : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        scrollToFraction(adapter, fraction);
        invalidate();
    }

    private void scrollToFraction(Adapter adapter, float fraction) {
        int count = adapter.getItemCount();
        // Grids always take the even, by-position path, because the row heights only describe a
        // single column.
        int spans = getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
        int position;
        int offset = 0;
        if (spans == 1 && (adapter instanceof FastScrollAdapter || adapter instanceof SectionedAdapter)) {
            // Walks the known row heights to the row at the wanted share of the content height.
            int[] heights = new int[count];
            long total = 0;
            for (int i = 0; i < count; i++) {
                heights[i] = adapter instanceof FastScrollAdapter
                        ? ((FastScrollAdapter) adapter).getItemHeight(this, i)
                        : ((SectionedAdapter) adapter).getSectionHeaderHeight(this, i);
                total += heights[i];
            }
            long visible = getHeight() - getPaddingTop() - getPaddingBottom();
            // The fraction is of the scrollable height, total minus visible. Example: ten rows of
            // 100 with 400 visible at 0.5 give a target of 300.
            long target = Math.round(Math.max(0, total - visible) * fraction);
            position = 0;
            // The loop subtracts whole rows until the target falls inside one. Example: a target
            // of 350 stops at row 3 with 50 left, which becomes offset -50. The loop never passes
            // the last row.
            while (position < count - 1 && target >= heights[position]) {
                target -= heights[position];
                position++;
            }
            offset = (int) -target;
        } else {
            // Example: 101 items at 0.5 give position 50.
            position = Math.min(count - 1, Math.round(fraction * (count - 1)));
        }
        LayoutManager manager = getLayoutManager();
        // LinearLayoutManager, which GridLayoutManager extends, honours the pixel offset; other
        // managers only get the position.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide, so no runnable stays queued for a detached view.
        removeCallbacks(hideThumb);
        super.onDetachedFromWindow();
    }
}
