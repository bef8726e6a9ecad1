package entity;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos that are copies of one another (shown as one group in the duplicate finder), with the
 * ones the user picked for deletion.
 */
public class DuplicateGroup {

    private final List<MediaItem> items;
    private final List<MediaItem> selectedItems = new ArrayList<>();

    public DuplicateGroup(List<MediaItem> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the picked items (a copy of the list is kept).
     */
    public void setSelectedItems(List<MediaItem> selected) {
        List<MediaItem> copy = selected == null ? new ArrayList<>() : new ArrayList<>(selected);
        selectedItems.clear();
        selectedItems.addAll(copy);
    }

    public void clearSelection() {
        selectedItems.clear();
    }
}
