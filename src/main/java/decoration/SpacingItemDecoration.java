package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of {@code size} pixels after each item of a list (below it in vertical lists, after
 * it in horizontal ones) and, when a colour is given, paints the gap as a divider line that may be
 * inset from both ends. The gap after the last item is left out unless asked for, and a gap
 * before the first item can be added.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final int startInset;
    private final int endInset;
    private final boolean skipLast;
    private final boolean spaceBeforeFirst;
    private final Paint paint;

    /** Plain gaps of {@code size} pixels between the items. */
    public SpacingItemDecoration(int size) {
        this(size, 0);
    }

    /** Divider lines of {@code size} pixels in the given colour (0 for no line) between the items. */
    public SpacingItemDecoration(int size, int color) {
        this(size, color, 0, 0, true, false);
    }

    /**
     * @param size             the thickness of each gap
     * @param color            the colour of the divider line, 0 for none
     * @param startInset       how far the line stays from the list's start edge
     * @param endInset         how far the line stays from the list's end edge
     * @param skipLast         true to leave out the gap after the last item
     * @param spaceBeforeFirst true to add a gap before the first item too
     */
    public SpacingItemDecoration(int size, int color, int startInset, int endInset,
                                 boolean skipLast, boolean spaceBeforeFirst) {
        this.size = size;
        this.startInset = startInset;
        this.endInset = endInset;
        this.skipLast = skipLast;
        this.spaceBeforeFirst = spaceBeforeFirst;
        if (color != 0) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint = null;
        }
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean last = position == state.getItemCount() - 1;
        int after = last && skipLast ? 0 : size;
        int before = position == 0 && spaceBeforeFirst ? size : 0;
        if (isHorizontal(parent)) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean last = position == state.getItemCount() - 1;
            if (horizontal) {
                int top = parent.getPaddingTop() + startInset;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - endInset;
                if (!(last && skipLast)) {
                    int left = child.getRight() + Math.round(child.getTranslationX());
                    canvas.drawRect(left, top, left + size, bottom, paint);
                }
                if (position == 0 && spaceBeforeFirst) {
                    int right = child.getLeft() + Math.round(child.getTranslationX());
                    canvas.drawRect(right - size, top, right, bottom, paint);
                }
            } else {
                int left = parent.getPaddingLeft() + startInset;
                int right = parent.getWidth() - parent.getPaddingRight() - endInset;
                if (!(last && skipLast)) {
                    int top = child.getBottom() + Math.round(child.getTranslationY());
                    canvas.drawRect(left, top, right, top + size, paint);
                }
                if (position == 0 && spaceBeforeFirst) {
                    int bottom = child.getTop() + Math.round(child.getTranslationY());
                    canvas.drawRect(left, bottom - size, right, bottom, paint);
                }
            }
        }
    }
}
