/*
 * Draws a 3 by 4 grid of round keys on a Canvas and turns taps into a buffer of digits.
 * onTouchEvent maps touch points to key indices through keyAt; a tap counts only when down and up
 * land on the same key. onKey then edits the buffer and reports to the LockInputListener. The
 * owning screen drives the view from outside through setCanClick, clearInput and refreshTheme.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeManager;

/**
 * Number keypad of the lock screen (1-9, 0 and delete). It collects PASSWORD_LENGTH digits and
 * then reports them as a finished entry and starts over.
 */
public class NumberLockView extends View {

    /** Digits of a number password. */
    public static final int PASSWORD_LENGTH = 4;
    /**
     * Indices run row by row: 0 to 8 are the digits 1 to 9, index 9 is an empty cell with no key,
     * 10 is 0, and 11, the last, is delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232b"};
    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder input = new StringBuilder();
    private LockInputListener listener;
    private boolean canClick = true;
    /**
     * Index of the key under the finger, or -1 when none; onDraw highlights it.
     */
    private int pressedKey = -1;

    public NumberLockView(Context context) {
        this(context, null);
    }

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 26 scaled pixels, so the digits follow the user's font size setting.
        textPaint.setTextSize(26 * context.getResources().getDisplayMetrics().scaledDensity);
        refreshTheme();
    }

    public void setOnCompleteListener(LockInputListener listener) {
        this.listener = listener;
    }

    /** Enables or blocks the keys (blocked while an error is shown or the lock counts down). */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
        if (!canClick) {
            // Dropping the highlight keeps a key from staying lit while the keys are blocked.
            pressedKey = -1;
            invalidate();
        }
    }

    /** Forgets the digits typed so far. */
    public void clearInput() {
        // The listener is not told. No redraw is needed, since the digits typed are never drawn.
        input.setLength(0);
    }

    /** Colours for the current light or dark theme. */
    public void refreshTheme() {
        boolean light = ThemeManager.getInstance().isLightTheme();
        textPaint.setColor(light ? 0xff000000 : 0xffffffff);
        keyPaint.setColor(light ? 0x1a000000 : 0x1affffff);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(280 * getResources().getDisplayMetrics().density);
        }
        // Four rows over three columns make the wanted height 4/3 of the width: 300 px wide asks
        // for 400 px, and resolveSize lets a stricter limit from the parent win.
        int wanted = width * ROWS / COLUMNS;
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        // Each circle's radius is 0.38 of the smaller side of a cell, which leaves a gap between
        // neighbours.
        float radius = Math.min(cw, ch) * 0.38f;
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].isEmpty()) {
                continue;
            }
            float cx = getPaddingLeft() + (i % COLUMNS + 0.5f) * cw;
            float cy = getPaddingTop() + (i / COLUMNS + 0.5f) * ch;
            // Every key except delete has a faint circle; delete gets one only while it is
            // pressed.
            if (i == pressedKey || i != KEYS.length - 1) {
                keyPaint.setAlpha(i == pressedKey ? 0x66 : 0x1a);
                canvas.drawCircle(cx, cy, radius, keyPaint);
            }
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyph
            // vertically on cy.
            canvas.drawText(KEYS[i], cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    private int keyAt(float x, float y) {
        // With no padding and 100 by 100 px cells, x 250 and y 120 give column 2 and row 1, so
        // index 5, which is the key 6.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
            return -1;
        }
        int key = row * COLUMNS + column;
        // The empty cell counts as no key.
        return KEYS[key].isEmpty() ? -1 : key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canClick || !isEnabled()) {
            // While blocked, the view neither highlights a key nor takes the touch.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                // A down that lands on no key returns false, so the rest of that gesture is not
                // delivered to this view.
                return pressedKey >= 0;
            case MotionEvent.ACTION_UP:
                int key = keyAt(event.getX(), event.getY());
                // A tap counts only when it is lifted on the key where it began; sliding to
                // another key drops it.
                if (key >= 0 && key == pressedKey) {
                    onKey(key);
                }
                pressedKey = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onKey(int key) {
        // The delete key removes one digit and reports the new count; on an empty buffer it does
        // nothing.
        if (key == KEYS.length - 1) {
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
                if (listener != null) {
                    listener.onNumberInput(input.length());
                }
            }
            return;
        }
        // onInputStart fires on the first digit of each entry, including the first one after a
        // finished entry.
        if (input.length() == 0 && listener != null) {
            listener.onInputStart();
        }
        input.append(KEYS[key]);
        if (listener != null) {
            listener.onNumberInput(input.length());
        }
        // With PASSWORD_LENGTH 4, the listener gets onNumberInput(4) and then onInputComplete. The
        // buffer is emptied before that call, so the next key begins a new entry even if the
        // listener does nothing.
        if (input.length() >= PASSWORD_LENGTH) {
            String password = input.toString();
            input.setLength(0);
            if (listener != null) {
                listener.onInputComplete(password);
            }
        }
    }
}
