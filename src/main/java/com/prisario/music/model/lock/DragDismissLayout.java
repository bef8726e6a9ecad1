/*
 * Follows one horizontal touch gesture over the children and moves all of them together through
 * translationX. onInterceptTouchEvent watches moves without taking them until it sees a rightward
 * drag; after that, onTouchEvent follows the finger. On release, settle animates the children
 * either off the right edge or back to zero. The listener is called only when the off-screen
 * animation ends; the layout itself stays put, with its children translated out.
 */
package com.prisario.music.model.lock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout that the user can swipe away sideways (the lock screen): a drag moves its content, and
 * a drag past a third of the width (or a fast fling) slides it out and reports the slide as done;
 * a shorter drag springs back.
 */
public class DragDismissLayout extends FrameLayout {

    /** Told when the layout was swiped away. */
    public interface OnSlideCompleteListener {
        void onSlideCompleted(View view);
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private OnSlideCompleteListener listener;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // A fling must be four times faster than the platform's minimum fling speed to dismiss, so
        // a swipe that ends slowly springs back.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only rightward motion past the touch slop, and more than twice as horizontal as
                // vertical, starts a drag. With a slop of 16, dx 20 and dy 8 qualify, while dx 20
                // and dy 12 do not. Leftward motion never starts one.
                if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    dragging = true;
                    // downX moves to the point where the drag was recognised, so the content
                    // starts from zero offset instead of jumping by the slop.
                    downX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker lasts for one gesture: it is obtained on the first event and recycled on up
        // or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // This runs when no child took the down event, so the layout handles the gesture
                // itself from its start.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped at zero, so the content never moves left of its rest
                // position.
                setContentOffset(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // Cancel always springs back. On up with a width of 900, an offset over 300 px or
                // a rightward speed above minFlingVelocity px/s dismisses. A leftward fling has a
                // negative velocity and never counts.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (getContentOffset() > getWidth() / 3f || velocity > minFlingVelocity);
                settle(dismiss);
                return true;
            default:
                return true;
        }
    }

    private float getContentOffset() {
        // The first child stands for all of them, since setContentOffset gives every child the
        // same value.
        return getChildCount() > 0 ? getChildAt(0).getTranslationX() : 0;
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }

    private void settle(boolean dismiss) {
        // The animation starts from the current offset, so it carries on from the drag without a
        // jump, and runs for 200 ms to the full width or to zero.
        ValueAnimator animator = ValueAnimator.ofFloat(getContentOffset(), dismiss ? getWidth() : 0);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setContentOffset((Float) a.getAnimatedValue()));
        if (dismiss) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    if (listener != null) {
                        listener.onSlideCompleted(DragDismissLayout.this);
                    }
                }
            });
        }
        animator.start();
    }
}
