package cache;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items picked in the "add videos" pickers, shared by the picker pages and the screen that
 * acts on them. Items are kept in pick order, each once.
 */
public final class MediaCacheManager {

    private static final MediaCacheManager INSTANCE = new MediaCacheManager();

    private final List<MediaItem> selectedItems = new ArrayList<>();

    private MediaCacheManager() {
    }

    public static MediaCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The live list of picked items.
     */
    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public void add(MediaItem item) {
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    public void addAll(Collection<? extends MediaItem> items) {
        if (items != null) {
            for (MediaItem item : items) {
                add(item);
            }
        }
    }

    public void remove(MediaItem item) {
        selectedItems.remove(item);
    }

    public void clearSelection() {
        selectedItems.clear();
    }
}
