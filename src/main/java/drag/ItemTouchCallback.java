package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for lists that can be reordered by dragging (no swipe). Each step of a
 * drag goes to the adapter's {@link ItemMoveListener#onItemMove(int, int)} and is then shown with
 * notifyItemMoved; the dragged holder is told when the drag starts and ends if it implements
 * {@link ItemTouchViewHolder}. An optional {@link DragFilter} says which rows may be dragged.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /** Decides which rows may be dragged. */
    public interface DragFilter {

        /** True when the row at this adapter position may be dragged. */
        boolean canDrag(int position);
    }

    private final DragFilter filter;
    private boolean longPressDragEnabled = true;

    /** @param filter decides which rows may be dragged; null lets every row be dragged */
    public ItemTouchCallback(DragFilter filter) {
        this.filter = filter;
    }

    /** Whether a long press starts a drag (otherwise the screen calls ItemTouchHelper.startDrag). */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (filter != null && !filter.canDrag(position)) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // A row may not be dropped onto a place that could not be dragged itself.
        if (filter != null && !filter.canDrag(to)) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ItemMoveListener)) {
            return false;
        }
        ((ItemMoveListener) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
