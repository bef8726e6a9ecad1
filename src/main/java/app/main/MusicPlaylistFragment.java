/*
 * Lists the music playlists under a fixed first row that creates a new list. The adapter maps row
 * 0 to the create row and row n to mediaSets.get(n - 1). reloadData runs once the views exist and
 * again on each QueueChangedEvent. loadData queries MediaLibrary, and onDataLoaded swaps in the
 * whole list and rebinds every row. Taps are dispatched by PlaylistHolder: on the create row a tap
 * opens the name dialog; on a playlist row the menu opens the set menu, and a tap elsewhere opens
 * the playlist.
 */
package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;

import java.util.List;

import app.artwork.IconResources;
import app.bus.Subscribe;
import app.dialog.PlaylistNameDialog;
import app.dialog2.MediaSetMenuDialog;
import app.drawable.MediaSetUtil;
import app.theme.Theme;
import app.theme.ThemeManager;
import data.MediaLibrary;
import event.QueueChangedEvent;
import image.ImageLoader;

/**
 * The playlists tab of the music library: a "new list" row, then the music playlists (favourites
 * first, in the chosen playlist order). A tap opens the playlist, the row menu its set menu.
 */
public class MusicPlaylistFragment extends BaseFragment {

    /**
     * Both types use one layout; the type only tells row 0 apart.
     */
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_SET = 1;

    private PlaylistAdapter adapter;
    /**
     * Replaced as a whole on each load; the adapter reads it directly.
     */
    private List<MediaSet> mediaSets;

    public static MusicPlaylistFragment newInstance() {
        return new MusicPlaylistFragment();
    }

    /** The playlists shown, or null before the first load. */
    public List<MediaSet> getMediaSets() {
        return mediaSets;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new PlaylistAdapter(inflater);
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    @Override
    protected Object loadData(Object param) {
        return MediaLibrary.queryMediaSets(0, true, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // The cast relies on loadData returning a List of MediaSet.
        mediaSets = (List<MediaSet>) result;
        adapter.notifyDataSetChanged();
    }

    /** Playlists were created, renamed, filled, sorted or deleted. */
    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // Every queue change reloads the full list; the rows are not updated one by one.
        reloadData();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // A theme change can come before initViews, while the adapter is still null. Rebinding
        // reapplies the theme to each row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private final LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // One extra row for "new list". Example: 3 playlists give 4 rows; before the first
            // load there is 1 row, so the create row always shows.
            return 1 + (mediaSets == null ? 0 : mediaSets.size());
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CREATE : TYPE_SET;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistHolder(inflater.inflate(R.layout.main_fragment_video_playlist_drag_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            if (position == 0) {
                holder.bindCreate();
            } else {
                // Example: position 2 binds mediaSets.get(1).
                holder.bind(mediaSets.get(position - 1));
            }
            // The theme is applied on every bind, so a recycled row follows the current theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }
    }

    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView extra;
        final ImageView menu;
        /**
         * null marks the create row; onClick relies on it.
         */
        MediaSet mediaSet;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_image);
            title = view.findViewById(R.id.music_item_title);
            extra = view.findViewById(R.id.music_item_extra);
            menu = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
            menu.setOnClickListener(this);
        }

        void bindCreate() {
            // A holder can be recycled from a playlist row. Clearing mediaSet keeps a tap from
            // opening that old playlist, and bind shows extra and menu again.
            mediaSet = null;
            image.setImageResource(R.drawable.ic_add);
            title.setText(R.string.new_list);
            extra.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        }

        void bind(MediaSet set) {
            mediaSet = set;
            ImageLoader.load(image, set, IconResources.getPlaylistIcon(set.getId()));
            title.setText(set.getName());
            extra.setText(MediaSetUtil.getSongCountText(set.getCount()));
            extra.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (mediaSet == null) {
                PlaylistNameDialog.newInstance(0, 0).show(getHostFragmentManager(), null);
            } else if (v == menu) {
                // The menu dialog uses the activity's support fragment manager, so the activity
                // must be a BaseActivity.
                MediaSetMenuDialog.newInstance(mediaSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                ActivityPlaylistMusic.start(activity, mediaSet);
            }
        }
    }
}
