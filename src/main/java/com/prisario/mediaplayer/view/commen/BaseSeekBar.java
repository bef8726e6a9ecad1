/*
 * Holds an integer progress in 0..max and draws it as a track: the background layer spans the
 * whole track, the progress layer is clipped at the thumb, and the round thumb sits on top. All
 * changes go through applyProgress, which clamps the value, skips unchanged values, redraws and
 * calls onProgressChanged. The fromUser flag is true for touch and false for setProgress and
 * animateProgress. A touch-down starts a drag and calls onStartTouch; up or cancel ends it with
 * onStopTouch. setClickDirectly picks whether the thumb jumps to the finger or moves by the
 * distance dragged. The track is inset horizontally by the thumb radius, so the thumb stays inside
 * the view.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import util.DensityUtil;

/**
 * Shared body of the app's horizontal seek bars: a track drawn from a progress drawable (a
 * LayerDrawable with android.R.id.background and android.R.id.progress layers, or a plain
 * drawable used as the track), a round thumb tinted by a colour state list, and touch dragging.
 * Subclasses turn the protected hooks into their own listener calls.
 */
public abstract class BaseSeekBar extends View {

    /**
     * Never below 1 once set through setMax, so getThumbX can divide by it.
     */
    private int max = 100;
    private int progress;
    private Drawable progressDrawable;
    private Drawable backgroundLayer;
    private Drawable progressLayer;
    /**
     * White for every state until setThumbOverlayColor replaces it.
     */
    private ColorStateList thumbColor = ColorStateList.valueOf(0xffffffff);
    private boolean drawThumb = true;
    /**
     * True by default: a touch moves the thumb straight to the finger.
     */
    private boolean clickDirectly = true;
    private boolean dragging;
    /**
     * Touch x and progress at ACTION_DOWN; the relative drag mode adds the dragged distance to
     * downProgress.
     */
    private float downX;
    private int downProgress;
    /**
     * The running progress animation, or null; a change from code or a new touch cancels it.
     */
    private ValueAnimator animator;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackBounds = new RectF();
    private final int thumbRadius;
    private final int defaultTrackHeight;

    public BaseSeekBar(Context context) {
        this(context, null);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = DensityUtil.dp2px(context, 7);
        defaultTrackHeight = DensityUtil.dp2px(context, 3);
        setClickable(true);
        setFocusable(true);
        // The default look is a translucent white track with a white fill, and a corner radius
        // equal to the 3 dp track height.
        setProgressDrawable(createDefaultDrawable(0x4dffffff, 0xffffffff, defaultTrackHeight));
    }

    /**
     * Builds a rounded two-layer drawable (track and fill) with the layer ids a seek bar looks up.
     */
    protected static Drawable createDefaultDrawable(int trackColor, int fillColor, float radius) {
        GradientDrawable track = new GradientDrawable();
        track.setColor(trackColor);
        track.setCornerRadius(radius);
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(fillColor);
        fill.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, fill});
        // setProgressDrawable looks up these ids to find the track and fill layers.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A max of 0 or less becomes 1; progress above the new max is cut back without calling
        // onProgressChanged.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Stops any animation first, so a running animation cannot overwrite this value on its
        // next frame.
        cancelAnimation();
        applyProgress(progress, false);
    }

    /**
     * Moves the progress to the value in a short animation; each step reports as not from the user.
     */
    protected void animateProgress(int target) {
        cancelAnimation();
        target = clamp(target);
        // Jumps straight to the target when there is nothing to animate or the view is not
        // attached to a window.
        if (target == progress || !isAttachedToWindow()) {
            applyProgress(target, false);
            return;
        }
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(300);
        // Each frame goes through applyProgress, so the subclass sees every value in between with
        // fromUser false.
        animator.addUpdateListener(a -> applyProgress((Integer) a.getAnimatedValue(), false));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Clamps and stores the progress, redraws and reports a change to the subclass.
     */
    protected void applyProgress(int value, boolean fromUser) {
        value = clamp(value);
        // Unchanged values are dropped, so onProgressChanged fires only on a real change, e.g. not
        // while a drag stays within one step.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        onProgressChanged(progress, fromUser);
    }

    protected int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            // Detaches the old drawable so that its invalidations no longer reach this view.
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        backgroundLayer = null;
        progressLayer = null;
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            backgroundLayer = layers.findDrawableByLayerId(android.R.id.background);
            progressLayer = layers.findDrawableByLayerId(android.R.id.progress);
            // For layers without the standard ids, the first layer is the track and the last is
            // the fill; a single layer is only a track.
            if (backgroundLayer == null && progressLayer == null && layers.getNumberOfLayers() > 0) {
                backgroundLayer = layers.getDrawable(0);
                if (layers.getNumberOfLayers() > 1) {
                    progressLayer = layers.getDrawable(layers.getNumberOfLayers() - 1);
                }
            }
        } else {
            // A plain drawable is used as the track only, and no fill is drawn.
            backgroundLayer = drawable;
        }
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        // Lays out again, since the track height, and so the measured height, follows the new
        // drawable's intrinsic height.
        requestLayout();
        invalidate();
    }

    /** Sets the thumb colours by state (pressed, enabled ...). */
    public void setThumbOverlayColor(ColorStateList colors) {
        // Null is ignored and keeps the current colours.
        if (colors != null) {
            thumbColor = colors;
            invalidate();
        }
    }

    protected ColorStateList getThumbColors() {
        return thumbColor;
    }

    public void setDrawThumb(boolean drawThumb) {
        this.drawThumb = drawThumb;
        invalidate();
    }

    protected boolean isDrawThumb() {
        return drawThumb;
    }

    /**
     * With true a tap jumps to the touched point; with false only a drag moves the progress, by
     * the distance dragged.
     */
    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** X of the thumb centre in this view's coordinates. */
    protected float getThumbX() {
        // Linear in progress: a track from 10 to 210 with progress 25 of 100 gives 60.
        return trackBounds.left + trackBounds.width() * progress / (float) max;
    }

    protected RectF getTrackBounds() {
        return trackBounds;
    }

    protected int getThumbRadius() {
        return thumbRadius;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the progress drawable's own invalidations redraw this view.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    private int trackHeight() {
        // Drawables without an intrinsic height, such as a GradientDrawable with no size, fall
        // back to the 3 dp default.
        int h = backgroundLayer != null ? backgroundLayer.getIntrinsicHeight() : -1;
        return h > 0 ? h : defaultTrackHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the larger of the thumb diameter and the track height, plus the vertical
        // padding.
        int wanted = Math.max(thumbRadius * 2, trackHeight()) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the bar is 200 dp wide; AT_MOST and EXACTLY both take the
            // offered size.
            width = DensityUtil.dp2px(getContext(), 200);
        }
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTrackBounds();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateTrackBounds();
    }

    private void updateTrackBounds() {
        if (trackBounds == null) {
            // Called from the View constructor, before the fields exist.
            return;
        }
        // The track is centred vertically in the padded area and inset by thumbRadius at both
        // ends.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = trackHeight() / 2f;
        trackBounds.set(getPaddingLeft() + thumbRadius, centerY - half,
                getWidth() - getPaddingRight() - thumbRadius, centerY + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw, so a new drawable height takes effect without a size change.
        updateTrackBounds();
        int left = (int) trackBounds.left;
        int top = (int) trackBounds.top;
        int right = (int) trackBounds.right;
        int bottom = (int) trackBounds.bottom;
        // Nothing is drawn when the padding and thumb insets leave no track width.
        if (right <= left) {
            return;
        }
        if (backgroundLayer != null) {
            backgroundLayer.setBounds(left, top, right, bottom);
            backgroundLayer.draw(canvas);
        }
        float thumbX = getThumbX();
        // At progress 0 the fill is skipped entirely.
        if (progressLayer != null && progress > 0) {
            progressLayer.setBounds(left, top, right, bottom);
            // A ClipDrawable shows nothing at level 0; the clip below does the cutting instead.
            progressLayer.setLevel(10000);
            canvas.save();
            // One pixel of slack above and below keeps the clip from trimming the fill vertically;
            // only the right edge is cut, at the thumb.
            canvas.clipRect(left, top - 1, thumbX, bottom + 1);
            progressLayer.draw(canvas);
            canvas.restore();
        }
        onDrawTrack(canvas, trackBounds);
        if (drawThumb) {
            thumbPaint.setColor(thumbColor.getColorForState(getDrawableState(), thumbColor.getDefaultColor()));
            // The thumb is 80% of its size at rest and full size while pressed.
            float radius = isPressed() ? thumbRadius : thumbRadius * 0.8f;
            canvas.drawCircle(thumbX, trackBounds.centerY(), radius, thumbPaint);
        }
    }

    /** Draws extras over the track, under the thumb (marks, ranges ...). */
    protected void onDrawTrack(Canvas canvas, RectF track) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running animation so it cannot fight the drag.
                cancelAnimation();
                dragging = true;
                downX = event.getX();
                downProgress = progress;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from intercepting the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                onStartTouch();
                if (clickDirectly) {
                    // In direct mode the down event itself moves the thumb to the finger.
                    applyProgress(progressAt(event.getX()), true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (clickDirectly) {
                        applyProgress(progressAt(event.getX()), true);
                    } else if (trackBounds.width() > 0) {
                        // Moves by the dragged fraction of the track times max; 50 px on a 200 px
                        // track with max 100 adds 25 to downProgress.
                        int delta = Math.round((event.getX() - downX) / trackBounds.width() * max);
                        applyProgress(downProgress + delta, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                    // Only a finished touch counts as a click; a cancel still ends the drag and
                    // calls onStopTouch.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    onStopTouch();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Progress value under the x coordinate of a touch. */
    protected int progressAt(float x) {
        if (trackBounds.width() <= 0) {
            return progress;
        }
        float fraction = (x - trackBounds.left) / trackBounds.width();
        // With a track from 10 to 210 and max 100, x 110 gives round(0.5 * 100) = 50; points
        // outside the track clamp to 0 or max.
        return clamp(Math.round(fraction * max));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it does not keep updating a detached view.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /** Called after every change of the progress. */
    protected abstract void onProgressChanged(int progress, boolean fromUser);

    /** Called when a touch drag starts. */
    protected abstract void onStartTouch();

    /** Called when a touch drag ends. */
    protected abstract void onStopTouch();
}
