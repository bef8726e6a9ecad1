package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import util.DensityUtil;

/**
 * A horizontally scrolling row of round colour swatches of which one is selected. A tap selects a
 * swatch and reports its colour through onColorPicked. Colour 0 (transparent) is drawn as a
 * crossed-out circle and means "none".
 */
public abstract class ColorSwatchRow extends HorizontalScrollView {

    private final LinearLayout row;
    private int[] colors = new int[0];
    private int selectedColor;

    public ColorSwatchRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fills the row with swatches of these colours. */
    protected void setColors(int[] colors) {
        this.colors = colors.clone();
        row.removeAllViews();
        int size = DensityUtil.dp2px(getContext(), 32);
        int margin = DensityUtil.dp2px(getContext(), 6);
        for (int color : this.colors) {
            SwatchView swatch = new SwatchView(getContext(), color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(v -> {
                select(color);
                onColorPicked(color);
            });
            row.addView(swatch, params);
        }
        select(selectedColor);
    }

    /** Selects the swatch of this colour (none when the colour is not in the row). */
    public void setColor(int color) {
        select(color);
    }

    public int getColor() {
        return selectedColor;
    }

    private void select(int color) {
        selectedColor = color;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            boolean selected = colors[i] == color;
            child.setSelected(selected);
            if (selected) {
                post(() -> smoothScrollTo(Math.max(0, child.getLeft() - getWidth() / 2 + child.getWidth() / 2), 0));
            }
        }
    }

    /** Called when the user taps a swatch. */
    protected abstract void onColorPicked(int color);

    /** One round swatch; a ring marks the selected one. */
    private static class SwatchView extends View {
        private final int color;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float stroke;

        SwatchView(Context context, int color) {
            super(context);
            this.color = color;
            this.stroke = DensityUtil.dp2px(context, 2);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(cx, cy) - stroke * 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke / 2);
            paint.setColor(0x80888888);
            canvas.drawCircle(cx, cy, radius, paint);
            if (Color.alpha(color) == 0) {
                float d = radius * 0.7f;
                canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
            }
            if (isSelected()) {
                paint.setStrokeWidth(stroke);
                paint.setColor(0xffffffff);
                canvas.drawCircle(cx, cy, radius + stroke, paint);
            }
        }
    }
}
