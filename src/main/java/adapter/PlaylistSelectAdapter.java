/*
 * Lists playlists as tickable rows and keeps the ticked ones in a separate list that outlasts data
 * reloads. A reload through setData or a tap through toggle redraws all rows and then reports the
 * new ticked count to the SelectionListener. Each row reads its tick state from the selected list
 * when it is bound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import app.artwork.IconResources;
import app.drawable.MediaSetUtil;
import app.theme.ThemeManager;
import image.ImageLoader;

/**
 * The playlists to add songs to, each with a tick; a tap ticks or unticks a playlist.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.Holder> {

    private final LayoutInflater inflater;
    private final List<MediaSet> sets = new ArrayList<>();
    /**
     * Ticked playlists in the order they were ticked; matched to sets by equals, so after setData
     * it only holds playlists still shown.
     */
    private final List<MediaSet> selected = new ArrayList<>();
    private SelectionListener selectionListener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @SuppressWarnings("unchecked")
    public void setData(List list) {
        sets.clear();
        if (list != null) {
            sets.addAll(list);
        }
        // Drops ticks on playlists missing from the new data; a null list clears every tick.
        selected.retainAll(sets);
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Ticks the playlist, or unticks it when it was ticked.
     */
    public void toggle(MediaSet set) {
        // remove returns false when the playlist was not ticked, and only then is it added, so a
        // duplicate never enters the list.
        if (!selected.remove(set)) {
            selected.add(set);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * The ticked playlists in tick order.
     */
    public List<MediaSet> getSelected() {
        // Returns the adapter's own list, not a copy, so later toggles show up in it.
        return selected;
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_h2_select_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(sets.get(position));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView extra;
        private final ImageView check;
        private MediaSet set;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.select_row_image);
            title = view.findViewById(R.id.select_row_title);
            extra = view.findViewById(R.id.select_row_extra);
            check = view.findViewById(R.id.select_row_check);
            view.setOnClickListener(this);
            // Applied once per inflated row, not on each bind.
            ThemeManager.getInstance().applyTheme(view);
        }

        void bind(MediaSet set) {
            this.set = set;
            title.setText(set.getName());
            extra.setText(MediaSetUtil.getSongCountText(set.getCount()));
            // Recomputed on every bind because a recycled row may have shown another playlist.
            check.setSelected(selected.contains(set));
            ImageLoader.load(image, set, IconResources.getPlaylistIcon(set.getId()));
        }

        @Override
        public void onClick(View v) {
            // Toggles the playlist last bound to this row; toggle redraws every row, including
            // this tick.
            toggle(set);
        }
    }

    /**
     * Hears how many playlists are ticked.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }
}
