package download;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * What is picked on the download screens: running download tasks and downloaded videos, kept
 * apart. Listeners hear the number picked of the kind that changed.
 */
public final class DownloadSelection {

    private static final DownloadSelection INSTANCE = new DownloadSelection();

    private final List<DownloadFile> selectedTasks = new ArrayList<>();
    private final List<MediaItem> selectedVideos = new ArrayList<>();
    private final List<SelectionListener> listeners = new ArrayList<>();

    private DownloadSelection() {
    }

    public static DownloadSelection getInstance() {
        return INSTANCE;
    }

    public void addListener(SelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Picks a download task or a downloaded video.
     */
    public void select(Object item) {
        if (item instanceof DownloadFile) {
            if (!selectedTasks.contains(item)) {
                selectedTasks.add((DownloadFile) item);
            }
            notifyCount(selectedTasks.size());
        } else if (item instanceof MediaItem) {
            if (!selectedVideos.contains(item)) {
                selectedVideos.add((MediaItem) item);
            }
            notifyCount(selectedVideos.size());
        }
    }

    public void unselect(Object item) {
        if (item instanceof DownloadFile) {
            selectedTasks.remove(item);
            notifyCount(selectedTasks.size());
        } else if (item instanceof MediaItem) {
            selectedVideos.remove(item);
            notifyCount(selectedVideos.size());
        }
    }

    /**
     * Picks every task or video of the list (replacing the picks of that kind).
     */
    public void selectAll(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (items.get(0) instanceof DownloadFile) {
            selectedTasks.clear();
        } else {
            selectedVideos.clear();
        }
        for (Object item : items) {
            if (item instanceof DownloadFile && !selectedTasks.contains(item)) {
                selectedTasks.add((DownloadFile) item);
            } else if (item instanceof MediaItem && !selectedVideos.contains(item)) {
                selectedVideos.add((MediaItem) item);
            }
        }
        notifyCount(items.get(0) instanceof DownloadFile ? selectedTasks.size() : selectedVideos.size());
    }

    /**
     * Drops every pick.
     */
    public void clear() {
        selectedTasks.clear();
        selectedVideos.clear();
        notifyCount(0);
    }

    public List<DownloadFile> getSelectedTasks() {
        return selectedTasks;
    }

    public List<MediaItem> getSelectedVideos() {
        return selectedVideos;
    }

    /**
     * Drops the picks and the listeners when the download screen closes.
     */
    public void release() {
        selectedTasks.clear();
        selectedVideos.clear();
        listeners.clear();
    }

    private void notifyCount(int count) {
        for (SelectionListener listener : new ArrayList<>(listeners)) {
            listener.onSelectedCountChanged(count);
        }
    }

    /**
     * Hears how many items are picked.
     */
    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }
}
