/*
 * Shows media items as tickable rows with a set of picks kept apart from the list, and, when built
 * draggable, lets the user reorder rows with a handle. The adapter attaches its own
 * ItemTouchHelper to the given RecyclerView. A touch on a row's handle starts the drag, and onMove
 * swaps the items in the list as the row passes others. When the drag ends, the whole order is
 * copied and written to the library on the LibraryExecutor. After each change the selection
 * listener is told how many picks are in the current list.
 */
package adapters;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.artwork.IconResources;
import app.theme.ThemeManager;
import data.MediaLibrary;
import image.ImageLoader;
import library.LibraryExecutor;
import ui.theme.SelectionListener;

/**
 * The song list of the multi-select screen: a tap ticks a row, the listener hears the count. For
 * a playlist the rows can be dragged into a new order, which is stored in the library.
 */
public class SelectableAdapter extends RecyclerView.Adapter<SelectableAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * Read only when a drag ends, which can happen only when draggable is true.
     */
    private final MediaSet mediaSet;
    private final boolean draggable;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Keeps insertion order with no duplicates; it may hold items not in the list, which
     * getSelectedItems leaves out.
     */
    private final Set<MediaItem> selected = new LinkedHashSet<>();
    private SelectionListener selectionListener;
    /**
     * Null unless draggable; the handle checks it before starting a drag.
     */
    private ItemTouchHelper touchHelper;

    public SelectableAdapter(RecyclerView recyclerView, LayoutInflater inflater, MediaSet mediaSet, boolean draggable) {
        this.inflater = inflater;
        this.mediaSet = mediaSet;
        this.draggable = draggable;
        if (draggable) {
            touchHelper = new ItemTouchHelper(new DragCallback());
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Shows new items; picks of items no longer listed are dropped.
     */
    public void setItems(List<MediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Keeps the picks that are still listed, including one made by selectItem before the items
        // arrived.
        selected.retainAll(items);
        notifyDataSetChanged();
        notifySelection();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Picks one item (also before the items are loaded).
     */
    public void selectItem(MediaItem item) {
        // add returns false for an item already picked, which skips the redraw and the callback.
        if (item != null && selected.add(item)) {
            notifyDataSetChanged();
            notifySelection();
        }
    }

    /**
     * Picks every item, or none.
     */
    public void selectAll(boolean all) {
        selected.clear();
        if (all) {
            // An empty list leaves nothing picked.
            selected.addAll(items);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void clearSelection() {
        selectAll(false);
    }

    /**
     * The picked items in list order.
     */
    public List<MediaItem> getSelectedItems() {
        // Walks the list rather than the set so the result follows the current row order,
        // including after drags.
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : items) {
            if (selected.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private void notifySelection() {
        if (selectionListener != null) {
            // Counts through getSelectedItems, so a pick made before the items load reports 0
            // until setItems lists that item, and then 1.
            selectionListener.onSelectionCountChanged(getSelectedItems().size());
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_h2_select_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(items.get(position));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView extra;
        private final ImageView check;
        private final ImageView drag;
        private MediaItem item;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.select_row_image);
            title = view.findViewById(R.id.select_row_title);
            extra = view.findViewById(R.id.select_row_extra);
            check = view.findViewById(R.id.select_row_check);
            drag = view.findViewById(R.id.select_row_drag);
            view.setOnClickListener(this);
            // Non-draggable lists hide the handle; touchHelper is then null as well.
            drag.setVisibility(draggable ? View.VISIBLE : View.GONE);
            drag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                    touchHelper.startDrag(Holder.this);
                }
                // Returning false passes the touch on to the view's other handling once the drag
                // has begun.
                return false;
            });
            ThemeManager.getInstance().applyTheme(view);
        }

        void bind(MediaItem item) {
            this.item = item;
            title.setText(item.getTitle());
            // Two spaces separate the artist from the time; an empty or null artist leaves only
            // the time.
            String artist = TextUtils.isEmpty(item.getArtist()) ? "" : item.getArtist() + "  ";
            // The duration is in milliseconds: 125000 becomes 125 seconds, formatted as 02:05.
            extra.setText(artist + DateUtils.formatElapsedTime(item.getDuration() / 1000));
            check.setSelected(selected.contains(item));
            ImageLoader.load(image, item, IconResources.getListIcon(-1));
        }

        @Override
        public void onClick(View v) {
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Only this row's tick is updated, not the whole list.
            check.setSelected(selected.contains(item));
            notifySelection();
        }
    }

    /**
     * Moves rows while dragged and stores the new order when the drag ends.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Vertical drags only; the swipe flags are 0, so onSwiped is never called.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from the handle's touch listener, not from a long press on the row.
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                              @NonNull RecyclerView.ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            // A holder being removed has no adapter position; such moves are refused.
            if (fromPosition < 0 || toPosition < 0) {
                return false;
            }
            // A dragged row crosses one neighbour per call, so swapping the two keeps the other
            // rows in order.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Copied because the write runs later on another thread, while items may keep
            // changing.
            final List<MediaItem> order = new ArrayList<>(items);
            final int setId = mediaSet.getId();
            // Runs off the main thread with the full order after each drag, whether or not the
            // order changed.
            LibraryExecutor.execute(() -> MediaLibrary.updateMediaSetItems(setId, order));
        }
    }
}
