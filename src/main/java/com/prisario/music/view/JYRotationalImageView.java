/*
 * Clips the image to a circle and turns it with one looping ObjectAnimator on View.ROTATION that
 * makes a full turn at constant speed. The animator runs only while rotation is enabled and the
 * view is attached to a window, and updateAnimation is the single place that starts, resumes or
 * pauses it. Detaching cancels and drops the animator, so a later attach builds a new one from the
 * current angle. Subclasses call resetRotation to drop it and start again from upright.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round image (an album disc) that turns slowly while rotation is enabled; turning off pauses it
 * at its current angle.
 */
public class JYRotationalImageView extends AppCompatImageView {

    /** One full turn takes this long (ms). */
    private static final long TURN_DURATION = 20000;

    /**
     * Null until the disc first turns, and null again after a detach or resetRotation.
     */
    private ObjectAnimator rotateAnimator;
    private boolean rotateEnabled;

    public JYRotationalImageView(Context context) {
        this(context, null);
    }

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // The outline is an oval over the view's full bounds, so with clipping on a square view
        // shows a circle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    /** Starts (or resumes) and pauses the turning. */
    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        updateAnimation();
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    private void updateAnimation() {
        // setRotateEnabled(true) before the view is attached only stores the flag;
        // onAttachedToWindow then starts the turning.
        boolean run = rotateEnabled && isAttachedToWindow();
        if (run) {
            if (rotateAnimator == null) {
                // Starting from the current angle keeps the disc where it was left, e.g. a
                // rotation of 450 starts the loop at 90 and runs to 450.
                float start = getRotation() % 360;
                rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, start, start + 360);
                rotateAnimator.setDuration(TURN_DURATION);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.start();
            } else if (rotateAnimator.isPaused()) {
                rotateAnimator.resume();
            }
        } else if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.pause();
        }
    }

    /** Stops the turning and puts the image upright again. */
    protected void resetRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // A cancelled animator leaves the view at its last angle, so the angle is set to 0 before
        // updateAnimation builds a fresh animator from upright.
        setRotation(0);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled rather than paused, so the endless animation does not keep going after the
        // view leaves the window.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
