package selection;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a delete (or remove) dialog acts on: a set, items, or items of a set. The setters return
 * the selection so it can be built in one expression.
 */
public class MediaSelection {

    private MediaSet mediaSet;
    private final List<MediaItem> items = new ArrayList<>();

    public MediaSelection() {
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    public MediaSelection setMediaSet(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        return this;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public MediaSelection addItem(MediaItem item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    /**
     * Replaces the items with the given ones (null clears them).
     */
    @SuppressWarnings("unchecked")
    public MediaSelection setItems(List<? extends MediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        return this;
    }
}
