package listener;

import android.view.View;

/**
 * Receives taps on the tiles of an attachment list (see adapter.AttachmentAdapter).
 */
public interface OnAttachmentClickListener {

    /**
     * @param data     the tapped attachment (a Uri), or AttachmentAdapter.ADD_ITEM for the add tile
     * @param view     the tapped tile
     * @param position the tile's position in the list
     */
    void onItemClick(Object data, View view, int position);
}
