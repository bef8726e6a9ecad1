/*
 * Splits the padded height into equal rows, one per entry of LETTERS, and draws each letter
 * centred in its row. Touching or dragging turns the finger's y into a row index, clamped to the
 * ends. The listener is told only when that index changes. setSelectedLetter lets outside code
 * move the highlight without calling the listener. Both paths share the selected index that onDraw
 * reads.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side bar with the letters A-Z and "#". Touching or dragging over it picks a letter; the picked
 * letter is drawn in the accent colour.
 */
public class RecyclerIndexBar extends View {

    /** Told of the letter under the finger. */
    public interface OnIndexSelectedListener {
        void onIndexSelected(char letter);
    }

    /**
     * 27 entries; a letter's array index is also its row on the bar.
     */
    public static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int accentColor = 0xff2196f3;
    private int normalColor = 0x99888888;
    /**
     * Index into LETTERS; -1 means no letter is highlighted.
     */
    private int selected = -1;
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the letters follow the user's font-size setting.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Colours of the picked letter and of the others. */
    public void setColors(int accent, int normal) {
        accentColor = accent;
        normalColor = normal;
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks a letter as the current one (e.g. the letter of the first visible row). */
    public void setSelectedLetter(char letter) {
        // A character not in LETTERS leaves index at -1, which clears the highlight.
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i] == letter) {
                index = i;
            }
        }
        // Redraws only on change, and never calls the listener, so a scroll-driven update cannot
        // loop back into a scroll.
        if (index != selected) {
            selected = index;
            invalidate();
        }
    }

    private float rowHeight() {
        // For example, a 540 px tall bar with no padding gives 540 / 27 = 20 px per row.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? accentColor : normalColor);
            // Subtracting half of ascent plus descent (ascent is negative) moves the baseline so
            // the glyph is centred on the row's middle.
            float y = getPaddingTop() + row * (i + 0.5f) - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(LETTERS[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag while the finger is on
                    // the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // With 20 px rows and no padding, y = 105 gives index 5, 'F'. Clamping makes a
                // drag above or below the bar pick 'A' or '#'.
                int index = (int) ((event.getY() - getPaddingTop()) / rowHeight());
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // The listener fires once per letter change, not on every move event.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onIndexSelected(LETTERS[index]);
                    }
                }
                return true;
            default:
                // Every action is consumed, including up and cancel, so the whole gesture stays
                // with the bar; the highlight stays after the finger lifts.
                return true;
        }
    }
}
