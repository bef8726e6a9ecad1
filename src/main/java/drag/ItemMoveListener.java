package drag;

/**
 * Implemented by adapters whose rows can be dragged to a new place. {@link ItemTouchCallback}
 * calls it for each step of a drag; the adapter moves the item in its data (the callback then
 * tells the RecyclerView about the move).
 */
public interface ItemMoveListener {

    /** Moves the item at {@code fromPosition} to {@code toPosition}. */
    void onItemMove(int fromPosition, int toPosition);
}
