package drag;

/**
 * Implemented by view holders that change their look while they are dragged.
 */
public interface ItemTouchViewHolder {

    /** The row was picked up for dragging. */
    void onItemSelected();

    /** The drag of this row ended. */
    void onItemClear();
}
