package com.prisario.music.model.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeManager;

/**
 * The row of dots above the number keypad: one filled dot per digit typed.
 */
public class NumberPwdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumberLockView lockView;
    private int inputCount;

    public NumberPwdView(Context context) {
        this(context, null);
    }

    public NumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1.5f * context.getResources().getDisplayMetrics().density);
    }

    /** The keypad whose typed digits this row shows; clear() empties it too. */
    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }

    /** Shows this many digits as typed. */
    public void updateInputCount(int count) {
        inputCount = Math.max(0, Math.min(count, NumberLockView.PASSWORD_LENGTH));
        invalidate();
    }

    /** Empties the row and the keypad's typed digits. */
    public void clear() {
        if (lockView != null) {
            lockView.clearInput();
        }
        updateInputCount(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = NumberLockView.PASSWORD_LENGTH;
        float density = getResources().getDisplayMetrics().density;
        float radius = 6 * density;
        float gap = 24 * density;
        float total = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        paint.setColor(ThemeManager.getInstance().isLightTheme() ? 0xff000000 : 0xffffffff);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i < inputCount ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
