package com.prisario.videoplayer.view;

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

import com.prisario.videoplayer.activity.base.MyApplication;
import com.lb.library.DebugConfig;
import util.SelectorUtil;
import core.common.theme.StepBarAttrs;

/**
 * Rotary knob with a 240° track, a progress arc and a rotating thumb. Progress snaps to multiples
 * of step.
 */
public class RotateStepBar extends View
{
    private Drawable startDrawable;
    private Drawable endDrawable;
    private Drawable backgroundDrawable;
    private OnProgressChangeListener listener;

    private Rect thumbBounds;
    private Paint paint;
    private int progressColor;
    private int secondaryColor;
    private PointF startVector = new PointF();
    private PointF endVector = new PointF();
    private RectF arcBounds = new RectF();

    private int strokeWidth;
    private int progress;
    private int max;
    private int step;
    private int padding;

    private float touchX;
    private float touchY;

    public RotateStepBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        thumbBounds = new Rect();
        TypedArray typedArray = getResources().obtainAttributes(attrs, StepBarAttrs.ROTATE_STEP_BAR);
        // Indices into StepBarAttrs.ROTATE_STEP_BAR. Defaults are max 100, step 5, padding 4 px
        // and stroke 6 px.
        this.startDrawable = typedArray.getDrawable(2);
        this.endDrawable = typedArray.getDrawable(3);
        this.backgroundDrawable = typedArray.getDrawable(5);
        this.progressColor = typedArray.getColor(1, 0xff000000);
        this.secondaryColor = typedArray.getColor(8, 0xff0000ff);
        this.progress = typedArray.getInt(7, 0);
        this.max = typedArray.getInt(4, 100);
        this.step = typedArray.getInt(0, 5);
        this.padding = typedArray.getDimensionPixelSize(6, 4);
        this.strokeWidth = typedArray.getDimensionPixelSize(9, 6);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (endDrawable != null)
        {
            endDrawable = a.b.e.a.a.a_2.e(endDrawable);
        }
        a.b.e.a.a.a_2.a(endDrawable, SelectorUtil.createColorStateList(secondaryColor, progressColor));
    }

    public int getMax()
    {
        return max;
    }

    public void setProgress(int progress)
    {
        // Rounds to the nearest step: 12 with step 5 gives 10, and 13 gives 15. The value is not
        // clamped to [0, max] and no listener is called. It redraws only on change.
        int stepProgress = Math.round((float) progress / (float) step) * step;
        if (stepProgress != this.progress)
        {
            this.progress = stepProgress;
            postInvalidate();
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener)
    {
        this.listener = listener;
    }

    private boolean updateProgress(float x, float y)
    {
        // Turn since the last accepted touch point. 180° of rotation equals max, so 90° with max
        // 100 adds 50.
        float angle = angleBetween(thumbBounds.centerX(), thumbBounds.centerY(), touchX, touchY, x, y);
        int progressAdd = (int) (angle / 180 * max);
        // Clamped to [0, max] before snapping to a step.
        int currentProgress = Math.min(Math.max(0, progress + progressAdd), max);
        int stepProgress = Math.round((float) currentProgress / (float) step) * step;
        if (DebugConfig.DEBUG)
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

    /**
     * Signed angle in degrees between the vectors from the center to the start point and to the
     * end point. The sign follows their cross product. Returns -180 when either point sits on the
     * center.
     */
    public float angleBetween(float centerX, float centerY, float startX, float startY, float endX, float endY)
    {
        float x1 = startX - centerX;
        float y1 = endX - centerX;
        float x2 = startY - centerY;
        float y2 = endY - centerY;
        float v = (float) Math.sqrt(x1 * x1 + x2 * x2) * (float) Math.sqrt(y1 * y1 + y2 * y2);
        if (v == 0)
        {
            return -180;
        } else
        {
            // acos gives 0 to 180, so the result lies in [-180, 180].
            float angle = (float) Math.toDegrees((float) Math.acos((x1 * y1 + x2 * y2) / v));

            startVector.set(x1, x2);
            endVector.set(y1, y2);
            float clockWise;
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
        backgroundDrawable.setBounds(thumbBounds);
        backgroundDrawable.draw(canvas);

        // The track starts at -210° (lower left) and sweeps 240° clockwise. For example, progress
        // 50 of 100 fills 120°.
        float progressAngle = progress * 240F / max;
        paint.setColor(progressColor);
        canvas.drawArc(arcBounds, -210, 240, false, paint);
        // The progress arc uses secondaryColor when enabled and otherwise a fixed grey that
        // depends on night mode.
        paint.setColor(isEnabled() ? secondaryColor : (MyApplication.instance.isNightMode() ? 0xff212424 : 0xff6f7778));
        canvas.drawArc(arcBounds, -210, progressAngle, false, paint);
        float angleX = progress * 240F / max; // [0, 240]
        float centerX = thumbBounds.centerX();
        float centerY = thumbBounds.centerY();
        canvas.save();
        // Maps [0, 240] to [-120, 120], so half progress leaves the thumb upright.
        canvas.rotate(angleX - 120, centerX, centerY);
        if (startDrawable != null)
        {
            startDrawable.setState(isEnabled() ? SelectorUtil.ENABLED : SelectorUtil.DISABLED);
            startDrawable.setBounds(thumbBounds);
            startDrawable.draw(canvas);
        }
        if (endDrawable != null)
        {
            endDrawable.setState(isEnabled() ? SelectorUtil.ENABLED : SelectorUtil.DISABLED);
            endDrawable.setBounds(thumbBounds);
            endDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
        {
            // Leaves room for the thumb plus stroke and padding on both sides, e.g. 100 + (6 + 4)
            // * 2 = 120 plus view padding. A non-positive limit means no cap.
            int width = getPaddingRight() + getPaddingLeft() + backgroundDrawable.getIntrinsicWidth() + (strokeWidth + padding) * 2;
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (DebugConfig.DEBUG)
            {
                Log.e("RotateStepBar", "mMaxWidth:" + maxWidth + " width:" + width);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth <= 0 || width <= maxWidth ? width : maxWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            // Only one ring allowance vertically, because the track's gap is at the bottom.
            int height = getPaddingBottom() + getPaddingTop() + backgroundDrawable.getIntrinsicHeight() + (strokeWidth + padding);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (DebugConfig.DEBUG)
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
        // Diameter is the largest square left after padding and the ring allowance, taken twice
        // horizontally and once vertically.
        int diameter = Math.min(w - getPaddingLeft() - getPaddingRight() - (strokeWidth + padding) * 2, h - getPaddingTop() - getPaddingBottom() - (strokeWidth + padding));
        thumbBounds.set(0, 0, diameter, diameter);
        int tx = (w / 2 - diameter / 2);
        // Centered horizontally, and shifted down by strokeWidth + padding so the ring clears the
        // top.
        int ty = (getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - (strokeWidth + padding) - diameter) / 2) + (strokeWidth + padding);
        thumbBounds.offsetTo(tx, ty);

        arcBounds.set(thumbBounds);
        float inset = strokeWidth / 2f + padding;
        // A negative inset grows the rect. The stroke center then sits strokeWidth/2 + padding
        // outside the thumb, e.g. 3 + 4 = 7 px.
        arcBounds.inset(-inset, -inset);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar ignores touches so they pass to its parents.
        if (!isEnabled())
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                postInvalidate();
                if (listener != null)
                {
                    listener.onTrackingTouch(this, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (updateProgress(event.getX(), event.getY()))
                {
                    // The reference point moves only when progress changes, so small moves add up
                    // until they cross about half a step.
                    touchX = event.getX();
                    touchY = event.getY();
                    postInvalidate();
                    if (listener != null)
                    {
                        listener.onProgressChanged(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The final position is applied on up or cancel without an onProgressChanged call.
                updateProgress(event.getX(), event.getY());
                postInvalidate();
                if (listener != null)
                {
                    listener.onTrackingTouch(this, true);
                }
                break;
        }
        return true;
    }
}
