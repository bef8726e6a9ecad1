package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout measured by a rule: square (height = width) by default, or a set ratio or measurer.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareMeasurer.Measurer measurer = SquareRatio.create(SquareRatio.BASE_WIDTH, 1f);

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the measuring rule (a SquareRatio.Ratio or any measurer) and measures again. */
    public void setSquare(SquareMeasurer.Measurer measurer) {
        if (measurer != null) {
            this.measurer = measurer;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = measurer.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(specs[0], specs[1]);
    }
}
