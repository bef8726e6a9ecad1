/*
 * A rotary knob control: a face drawn in thumbBounds, a 240° ring arc around it whose covered part
 * shows the progress, and indicator drawables rotated to match. onSizeChanged fits the face and
 * ring into the view, onDraw turns progress into an arc sweep and a rotation, and onTouchEvent
 * turns the drag angle around the face's centre into progress through updateProgress and
 * angleBetween. Both setProgress and touch snap progress to a multiple of step. The listener hears
 * only changes made by touch, plus the start and end of each touch.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.mine.videoplayer.R;

import app.theme.ThemeManager;
import util.Logger;
import util.SelectorUtil;

public class RotateStepBar extends View
{
    /**
     * Told of progress changes made by turning the knob and of the start and end of a touch.
     */
    public interface OnRotateChangedListener
    {
        /**
         * progress has already been snapped to a multiple of step.
         */
        void onRotateChanged(RotateStepBar rotateStepBar, int progress);

        /**
         * touch is true on down and false on up or cancel.
         */
        void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean touch);
    }

    /**
     * Rotating indicator, drawn in thumbBounds inside the rotated canvas.
     */
    private Drawable startDrawable;
    /**
     * Second rotating layer, drawn over startDrawable, with a tint list built from both colours.
     */
    private Drawable endDrawable;
    /**
     * Fixed knob face; it does not rotate.
     */
    private Drawable backgroundDrawable;
    private OnRotateChangedListener listener;
    private Paint fillPaint;

    /**
     * Square face of the knob. Its centre is the pivot for both drawing and touch angles.
     */
    private Rect thumbBounds;
    private Paint paint;
    /**
     * Colour of the full 240° track drawn under the progress arc.
     */
    private int progressColor;
    /**
     * Colour of the progress part of the arc while the view is enabled.
     */
    private int secondaryColor;
    /**
     * Reused by angleBetween on each call instead of allocating new points.
     */
    private PointF startVector = new PointF();
    private PointF endVector = new PointF();
    private RectF arcBounds = new RectF();

    private int strokeWidth;
    private int progress;
    private int max;
    private int step;
    private int padding;

    /**
     * Reference point for the drag. It moves only when the progress changes a step, so small moves
     * add up until they cross one.
     */
    private float touchX;
    private float touchY;

    public RotateStepBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        thumbBounds = new Rect();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RotateStepBar);
        // Defaults are max 100, step 5, padding 4 px and stroke 6 px.
        this.startDrawable = typedArray.getDrawable(R.styleable.RotateStepBar_rsbStartDrawable);
        this.endDrawable = typedArray.getDrawable(R.styleable.RotateStepBar_rsbEndDrawable);
        this.backgroundDrawable = typedArray.getDrawable(R.styleable.RotateStepBar_rsbBackground);
        this.progressColor = typedArray.getColor(R.styleable.RotateStepBar_rsbProgressColor, 0xff000000);
        this.secondaryColor = typedArray.getColor(R.styleable.RotateStepBar_rsbSecondaryColor, 0xff0000ff);
        this.progress = typedArray.getInt(R.styleable.RotateStepBar_rsbProgress, 0);
        this.max = typedArray.getInt(R.styleable.RotateStepBar_rsbMax, 100);
        this.step = typedArray.getInt(R.styleable.RotateStepBar_rsbStep, 5);
        this.padding = typedArray.getDimensionPixelSize(R.styleable.RotateStepBar_rsbPadding, 4);
        this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RotateStepBar_rsbStrokeWidth, 6);
        typedArray.recycle();
        // Without a background drawable the knob is a plain grey disc.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xff3a3f45);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (endDrawable != null)
        {
            // Wrapping lets a tint list be set with DrawableCompat; the wrapped drawable replaces
            // the original.
            endDrawable = DrawableCompat.wrap(endDrawable);
            DrawableCompat.setTintList(endDrawable, SelectorUtil.createColorStateList(secondaryColor, progressColor));
        }
    }

    public int getMax()
    {
        return max;
    }

    public void setProgress(int progress)
    {
        // Rounds to the nearest step multiple, e.g. 42 with step 5 gives round(8.4) × 5 = 40;
        // nothing is clamped and no listener is told.
        int stepProgress = Math.round((float) progress / (float) step) * step;
        if (stepProgress != this.progress)
        {
            this.progress = stepProgress;
            // postInvalidate rather than invalidate, so this may be called off the UI thread.
            postInvalidate();
        }
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the knob's rotating indicator; it follows the view's drawable state (pressed while
     * turned, enabled, selected).
     */
    public void setIndicatorDrawable(Drawable drawable)
    {
        this.startDrawable = drawable;
        invalidate();
    }

    /**
     * Sets the colour of the progress arc.
     */
    public void setCircleProgressColor(int color)
    {
        this.secondaryColor = color;
        if (endDrawable != null)
        {
            DrawableCompat.setTintList(endDrawable, SelectorUtil.createColorStateList(secondaryColor, progressColor));
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        invalidate();
    }

    private boolean updateProgress(float x, float y)
    {
        // A signed drag angle: a clockwise turn gives a positive result, so it raises progress.
        float angle = angleBetween(thumbBounds.centerX(), thumbBounds.centerY(), touchX, touchY, x, y);
        // 180° of rotation maps to the full range, truncated toward zero. Example: max 100 and a
        // 3° drag give (int) 1.67 = 1.
        int progressAdd = (int) (angle / 180 * max);
        int currentProgress = Math.min(Math.max(0, progress + progressAdd), max);
        // Example: progress 40 plus 1 gives 41, round(8.2) × 5 = 40, so there is no change and
        // false is returned. Dragging on to 8° gives +4, then 44, and round(8.8) × 5 = 45.
        int stepProgress = Math.round((float) currentProgress / (float) step) * step;
        if (Logger.DEBUG)
        {
            Log.e("StepSeekBar", "progress:" + currentProgress + " stepProgress:" + stepProgress);
        }
        if (stepProgress != progress)
        {
            progress = stepProgress;
            return true;
        }
        return false;
    }

    public float angleBetween(float centerX, float centerY, float startX, float startY, float endX, float endY)
    {
        // The start vector is (x1, x2) and the end vector is (y1, y2), both measured from the
        // centre.
        float x1 = startX - centerX;
        float y1 = endX - centerX;
        float x2 = startY - centerY;
        float y2 = endY - centerY;
        float v = (float) Math.sqrt(x1 * x1 + x2 * x2) * (float) Math.sqrt(y1 * y1 + y2 * y2);
        // When either point sits on the centre, one vector has zero length and -180 is returned
        // without dividing.
        if (v == 0)
        {
            return -180;
        } else
        {
            // The unsigned angle in [0, 180] from the normalised dot product.
            float angle = (float) Math.toDegrees((float) Math.acos((x1 * y1 + x2 * y2) / v));

            startVector.set(x1, x2);
            endVector.set(y1, y2);
            float clockWise;
            // In screen coordinates y points down, so a negative cross product means a
            // counter-clockwise turn on screen; that angle is made negative.
            if (startVector.x * endVector.y - startVector.y * endVector.x < 0)
            {
                clockWise = -angle;
            } else
            {
                clockWise = angle;
            }
            return clockWise;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (backgroundDrawable != null)
        {
            backgroundDrawable.setBounds(thumbBounds);
            backgroundDrawable.draw(canvas);
        } else
        {
            canvas.drawCircle(thumbBounds.exactCenterX(), thumbBounds.exactCenterY(), thumbBounds.width() / 2f, fillPaint);
        }

        // The sweep scales progress onto the 240° arc: progress 50 of 100 gives 120°.
        float progressAngle = progress * 240F / max;
        paint.setColor(progressColor);
        // The arc starts at -210° and runs clockwise through the top (-90°) to 30°, so it is
        // symmetric about the top and open at the bottom.
        canvas.drawArc(arcBounds, -210, 240, false, paint);
        // While disabled, the progress arc turns grey, with a darker grey for dark themes.
        paint.setColor(isEnabled() ? secondaryColor : (!ThemeManager.getInstance().isLightTheme() ? 0xff212424 : 0xff6f7778));
        canvas.drawArc(arcBounds, -210, progressAngle, false, paint);
        float angleX = progress * 240F / max; // [0, 240]
        float centerX = thumbBounds.centerX();
        float centerY = thumbBounds.centerY();
        canvas.save();
        // The rotation is -120° at 0, 0° at the midpoint and +120° at max, matching the arc's span
        // either side of the top.
        canvas.rotate(angleX - 120, centerX, centerY);
        if (startDrawable != null)
        {
            startDrawable.setState(getDrawableState());
            startDrawable.setBounds(thumbBounds);
            startDrawable.draw(canvas);
        }
        if (endDrawable != null)
        {
            endDrawable.setState(getDrawableState());
            endDrawable.setBounds(thumbBounds);
            endDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Size of the knob face: the background's intrinsic width, or 64 dp without one.
     */
    private int intrinsicSize()
    {
        if (backgroundDrawable != null && backgroundDrawable.getIntrinsicWidth() > 0)
        {
            return backgroundDrawable.getIntrinsicWidth();
        }
        // Without a usable background width, the face is 64 dp, e.g. 128 px at density 2.
        return Math.round(64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
        {
            // Room for the ring is reserved on both sides. Example: a 128 px face with stroke 6,
            // padding 4 and no view padding gives 148.
            int width = getPaddingRight() + getPaddingLeft() + intrinsicSize() + (strokeWidth + padding) * 2;
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (Logger.DEBUG)
            {
                Log.e("RotateStepBar", "mMaxWidth:" + maxWidth + " width:" + width);
            }
            // A spec size of 0 or less takes the wanted width; a wider result is clipped to the
            // spec size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth <= 0 || width <= maxWidth ? width : maxWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            // Ring room is added only once, at the top: the arc's bottom ends sit half a ring
            // radius below centre, inside the face.
            int height = getPaddingBottom() + getPaddingTop() + intrinsicSize() + (strokeWidth + padding);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (Logger.DEBUG)
            {
                Log.e("RotateStepBar", "mMaxHeight:" + maxHeight + " height:" + height);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight <= 0 || height <= maxHeight ? height : maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The face diameter is the largest that fits after subtracting the ring room, matching
        // onMeasure.
        int diameter = Math.min(w - getPaddingLeft() - getPaddingRight() - (strokeWidth + padding) * 2, h - getPaddingTop() - getPaddingBottom() - (strokeWidth + padding));
        thumbBounds.set(0, 0, diameter, diameter);
        int tx = (w / 2 - diameter / 2);
        // Centres the face vertically in the space left under the top ring gap. Example: w 148, h
        // 138 and a 128 diameter give tx 10 and ty (138 - 10 - 128) / 2 + 10 = 10.
        int ty = (getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - (strokeWidth + padding) - diameter) / 2) + (strokeWidth + padding);
        thumbBounds.offsetTo(tx, ty);

        arcBounds.set(thumbBounds);
        float inset = strokeWidth / 2f + padding;
        // The arc's stroke centre lies strokeWidth/2 + padding outside the face, so its outer edge
        // reaches strokeWidth + padding out, the room reserved in measure: 10 - 7 - 3 = 0 in the
        // example.
        arcBounds.inset(-inset, -inset);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            // Returning false lets a disabled knob pass the gesture to its parent.
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // The pressed state reaches the indicator drawables through getDrawableState in
                // onDraw.
                setPressed(true);
                postInvalidate();
                if (listener != null)
                {
                    listener.onRotateTouchChanged(this, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (updateProgress(event.getX(), event.getY()))
                {
                    // The reference point resets only after a step change, so the next angle is
                    // measured from here.
                    touchX = event.getX();
                    touchY = event.getY();
                    postInvalidate();
                    if (listener != null)
                    {
                        listener.onRotateChanged(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The final position is applied on up or cancel, with an onRotateChanged call when it
                // moves to a new step.
                if (updateProgress(event.getX(), event.getY()) && listener != null)
                {
                    listener.onRotateChanged(this, progress);
                }
                setPressed(false);
                postInvalidate();
                if (listener != null)
                {
                    listener.onRotateTouchChanged(this, false);
                }
                break;
        }
        // Every event is consumed while enabled, so the view keeps the whole gesture.
        return true;
    }
}
