package recycler;

import com.prisario.mediaplayer.entity.MediaItem;

import entity.DuplicateGroup;

/**
 * Selection helper for lists of grouped items: toggles an item of a group and tells the
 * listener about the group's new selection.
 */
public class ItemSelector {

    private SelectListener selectListener;

    public ItemSelector() {
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Picks the item of the group, or drops it when it was picked.
     */
    public void toggle(DuplicateGroup group, MediaItem item) {
        if (group.getSelectedItems().contains(item)) {
            group.getSelectedItems().remove(item);
        } else {
            group.getSelectedItems().add(item);
        }
        if (selectListener != null) {
            selectListener.onSelectionChanged(group);
        }
    }

    /**
     * Told when the picked items of a group change.
     */
    public interface SelectListener {
        void onSelectionChanged(DuplicateGroup group);
    }
}
