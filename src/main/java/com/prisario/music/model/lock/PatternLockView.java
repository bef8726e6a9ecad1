package com.prisario.music.model.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;

/**
 * 3 x 3 pattern grid of the lock screen. The user draws a line through the points; on release the
 * point count is reported, and a pattern of at least MIN_POINTS points is reported as the entry
 * (the cell indices 0-8 in drawing order, e.g. "0124"). An error state draws the pattern in red
 * until it is cleared.
 */
public class PatternLockView extends View {

    /** Fewest points of a valid pattern. */
    public static final int MIN_POINTS = 4;
    private static final int SIZE = 3;
    private static final int ERROR_COLOR = 0xffff3b30;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private final boolean[] used = new boolean[SIZE * SIZE];
    private final Path path = new Path();
    private LockInputListener listener;
    private boolean inputEnabled = true;
    private boolean drawing;
    private boolean errorState;
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnCompleteListener(LockInputListener listener) {
        this.listener = listener;
    }

    /** Enables or blocks drawing (blocked while an error shows or the lock counts down). */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (!enabled) {
            drawing = false;
        }
    }

    /** Removes the drawn pattern and the error state. */
    public void clearPattern() {
        pattern.clear();
        java.util.Arrays.fill(used, false);
        drawing = false;
        errorState = false;
        invalidate();
    }

    /** Draws the current pattern in the error colour until it is cleared. */
    public void showErrorState() {
        errorState = true;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(280 * getResources().getDisplayMetrics().density);
        }
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int cell) {
        float grid = cellSize() * SIZE;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - grid) / 2f;
        return left + (cell % SIZE + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        float grid = cellSize() * SIZE;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - grid) / 2f;
        return top + (cell / SIZE + 0.5f) * cellSize();
    }

    /** The cell whose point is under (x, y), or -1. */
    private int cellAt(float x, float y) {
        float hit = cellSize() * 0.35f;
        for (int cell = 0; cell < SIZE * SIZE; cell++) {
            if (Math.abs(x - centerX(cell)) <= hit && Math.abs(y - centerY(cell)) <= hit) {
                return cell;
            }
        }
        return -1;
    }

    private void addCell(int cell) {
        if (cell < 0 || used[cell]) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A line over a point in between (e.g. 0 to 2 passes 1) takes that point too.
            int last = pattern.get(pattern.size() - 1);
            int rowSum = last / SIZE + cell / SIZE;
            int colSum = last % SIZE + cell % SIZE;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = rowSum / 2 * SIZE + colSum / 2;
                if (middle != last && middle != cell && !used[middle]) {
                    used[middle] = true;
                    pattern.add(middle);
                }
            }
        }
        used[cell] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onInputStart();
                }
                addCell(cellAt(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addCell(cellAt(touchX, touchY));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    invalidate();
                    finishPattern();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return true;
        }
    }

    private void finishPattern() {
        if (pattern.isEmpty()) {
            return;
        }
        if (listener != null) {
            listener.onPatternPointCount(pattern.size());
        }
        if (pattern.size() >= MIN_POINTS && listener != null) {
            StringBuilder password = new StringBuilder();
            for (int cell : pattern) {
                password.append(cell);
            }
            listener.onInputComplete(password.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean light = ThemeManager.getInstance().isLightTheme();
        int normal = light ? 0x66000000 : 0x66ffffff;
        int active = errorState ? ERROR_COLOR : (light ? 0xff000000 : 0xffffffff);
        float radius = cellSize() * 0.08f;
        for (int cell = 0; cell < SIZE * SIZE; cell++) {
            dotPaint.setColor(used[cell] ? active : normal);
            canvas.drawCircle(centerX(cell), centerY(cell), used[cell] ? radius * 1.5f : radius, dotPaint);
        }
        if (pattern.isEmpty()) {
            return;
        }
        path.reset();
        path.moveTo(centerX(pattern.get(0)), centerY(pattern.get(0)));
        for (int i = 1; i < pattern.size(); i++) {
            path.lineTo(centerX(pattern.get(i)), centerY(pattern.get(i)));
        }
        if (drawing) {
            path.lineTo(touchX, touchY);
        }
        linePaint.setColor((active & 0x00ffffff) | 0x99000000);
        canvas.drawPath(path, linePaint);
    }
}
