package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid evenly: {@code spacing} between neighbouring cells and rows, and the
 * given outer margins at the grid's left/right and top/bottom edges, while every column keeps the
 * same width. Cells that span several columns (such as a full-width header) are handled through
 * the layout manager's span lookup. Other layout managers are treated as a single column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final GridLayoutManager layoutManager;
    private final int spacing;
    private final int horizontalEdge;
    private final int verticalEdge;

    /** Spacing between cells only; the grid's edges get none. */
    public GridSpacingDecoration(int spacing) {
        this(null, spacing, 0, 0);
    }

    /**
     * @param layoutManager  the grid's layout manager, or null to use the RecyclerView's one
     * @param spacing        the gap between neighbouring cells and rows
     * @param horizontalEdge the margin at the left and right edges of the grid
     * @param verticalEdge   the margin above the first and below the last row
     */
    public GridSpacingDecoration(GridLayoutManager layoutManager, int spacing, int horizontalEdge, int verticalEdge) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager grid = layoutManager;
        if (grid == null && parent.getLayoutManager() instanceof GridLayoutManager) {
            grid = (GridLayoutManager) parent.getLayoutManager();
        }
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int group = position;
        int lastGroup = state.getItemCount() - 1;
        if (grid != null) {
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = Math.min(lookup.getSpanSize(position), spanCount);
            group = lookup.getSpanGroupIndex(position, spanCount);
            lastGroup = lookup.getSpanGroupIndex(Math.max(0, state.getItemCount() - 1), spanCount);
        }
        // Each column gets the same share of the horizontal gaps: column k starts with
        // edge + k * (spacing - share) on its left and ends with share minus that on its right.
        float share = (2f * horizontalEdge + (spanCount - 1) * spacing) / spanCount;
        float left = horizontalEdge + spanIndex * (spacing - share);
        int lastColumn = spanIndex + spanSize - 1;
        float right = share - (horizontalEdge + lastColumn * (spacing - share));
        outRect.left = Math.round(left);
        outRect.right = Math.round(right);
        outRect.top = group == 0 ? verticalEdge : 0;
        outRect.bottom = group >= lastGroup ? verticalEdge : spacing;
    }
}
