/*
 * A desk-mode lyric view, fixed at contentHeight tall, that passes every touch to a
 * CancelTouchHelper. While the helper's touching flag is set, it dims its background and draws a
 * cancel icon at the top-right corner inside the padding, beneath the lyrics. The icon's bounds
 * are computed in onSizeChanged and handed to the helper as the same rectangle.
 */
package com.prisario.videoplayer.mode.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mine.videoplayer.R;

@SuppressLint("DrawAllocation")
public class RennoVioView extends LrcView {

    private CancelTouchHelper cancelHelper = new CancelTouchHelper(this);

    /**
     * Its bounds are only set in onSizeChanged; before that the icon has no placement.
     */
    private Drawable cancelIcon = getResources().getDrawable(R.drawable.desk_lrc_cancel);

    public RennoVioView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public RennoVioView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected boolean isDeskMode() {
        // True makes initAttributes use the plain no_lrc string as emptyText; this runs during the
        // superclass constructor.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is painted before super.onDraw so the lyrics stay on top of it.
        if (cancelHelper.touching) {
            canvas.drawColor(0x803B3B3B);
            cancelIcon.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.EXACTLY;
        int width = MeasureSpec.UNSPECIFIED;
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(width, heightMeasureSpec));
        // The final measure re-runs TextView measuring with an exact contentHeight, overriding the
        // first setMeasuredDimension. Example: contentHeight 210 gives a 210 px tall view whatever
        // height the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, widthMode));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable drawableCancel = cancelIcon;
        // The icon's right edge sits at w - paddingRight and its top at paddingTop. Example: w
        // 600, icon 48 and padding 12 give left 540 and right 588.
        int widthCancel = w - drawableCancel.getIntrinsicWidth() - getPaddingRight();
        int heightCancel = getPaddingTop();
        int widthCancel2 = w - getPaddingRight();
        int heightCancel2 = getPaddingTop();
        drawableCancel.setBounds(widthCancel, heightCancel, widthCancel2, heightCancel2 + cancelIcon.getIntrinsicHeight());
        cancelHelper.setCancelBounds(cancelIcon.getBounds());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        cancelHelper.handleTouch(event);
        // Always returning true keeps the rest of each gesture coming to this view.
        return true;
    }

}
