/*
 * Shows the video playlists as a vertical list in one of two modes, chosen by whether
 * ArgumentStore held video items under "key_video_items" when the views were built. With items,
 * the create-playlist row shows, the add-playlist layout and row menus are hidden, and tapping a
 * row adds those items to that set. Without items, tapping a row opens the set in
 * VideoPlayListSeconderyActivity and its menu button opens VideoSetMenuDialog. Sets come from
 * loadData and reach the adapter in onDataLoaded, and reloadData runs again on every
 * QueueChangedEvent and configuration change. Every row but the first can be dragged, and each
 * move writes the new sort order on a background executor.
 */
package ui.video;

import app.bus.Subscribe;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import app.dialog.PlaylistNameDialog;
import app.player.PlayerController;
import base.VideoSetMenuDialog;
import executor.BackgroundExecutor;
import app.artwork.IconResources;
import data.MediaLibrary;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import drag.ItemMoveListener;
import event.QueueChangedEvent;
import image.ImageLoader;
import image.ImageRequest;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.ArgumentStore;
import util.ListUtil;
import util.ToastUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.prisario.music.activity.video.VideoPlayListSeconderyActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPlaylistFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PlaylistAdapter adapter;
    private TextView addPlaylistText;
    private AppCompatImageView addPlaylistIcon;
    private FrameLayout addPlaylistLayout;
    private LinearLayout createPlaylistLayout;
    private TextView titleText;
    /**
     * Items waiting to be added to a playlist, or null when the fragment only browses; assigned in
     * initViews before the adapter or any holder exists.
     */
    private List videoItems;

    /**
     * When items are pending, the create-new-playlist row shows and the add-playlist layout hides;
     * otherwise it is the reverse.
     */
    private void updateEmptyState() {
        createPlaylistLayout.setVisibility(this.videoItems == null ? View.GONE : View.VISIBLE);
        addPlaylistLayout.setVisibility(this.videoItems == null ? View.VISIBLE : View.GONE);
    }

    public static VideoPlaylistFragment newInstance() {
        return new VideoPlaylistFragment();
    }

    private void notifyParentDragState(boolean enabled) {
        // The parent fragment is looked up but not notified.
        if (getParentFragment() instanceof ui.video.LocalVideoFragment) {
            ui.video.LocalVideoFragment parentFragment = (ui.video.LocalVideoFragment) getParentFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_video_playlist;
    }

    @Override
    protected Object loadData(Object arg) {
        // Runs off the main thread and its result goes to onDataLoaded. Every set after the
        // first takes the path of its first item as its cover. An empty set keeps whatever cover
        // it already had.
        List sets = MediaLibrary.queryMediaSets(MediaItem.TYPE_VIDEO, true, true);
        for (int i = 0; i < sets.size(); i++) {
            // The first set keeps its own cover.
            if (i != 0) {
                MediaSet set = (MediaSet) sets.get(i);
                List items = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, set, true);
                if (!items.isEmpty()) {
                    // The cover comes from the first item that queryItems returns for that set.
                    set.setCoverPath(((MediaItem) items.get(0)).getPath());
                }
            }
        }
        return sets;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.videoItems = (List) ArgumentStore.get("key_video_items", true);
        setHasOptionsMenu(true);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.adapter = new PlaylistAdapter(inflater);
        // Vertical, not reversed.
        this.layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Fast scroll is on only when the host is MainActivity or VideoPlayListActivity.
        this.recyclerView.setFastScrollEnabled(this.activity instanceof MainActivity || (this.activity instanceof VideoPlayListActivity));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragFilter() {
            @Override
            public boolean canDrag(int adapterPosition) {
                // The first item stays in place.
                return adapterPosition > 0;
            }
        })).attachToRecyclerView(this.recyclerView);
        addPlaylistText = view.findViewById(R.id.tv_add_playlist);
        addPlaylistIcon = view.findViewById(R.id.iv_add_playlist);
        addPlaylistLayout = view.findViewById(R.id.layout_add_playlist);
        titleText = view.findViewById(R.id.tv_add_playlist);
        view.findViewById(R.id.iv_add_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-playlist icon and the create-playlist row open the same name dialog and
                // differ only in the first argument: 0 here, 3 below.
                PlaylistNameDialog.newInstance(0, 1).show(VideoPlaylistFragment.this.getHostFragmentManager(), null);
            }
        });
        createPlaylistLayout = view.findViewById(R.id.layout_create_new_playlist);
        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistNameDialog.newInstance(3, 1).show(VideoPlaylistFragment.this.getHostFragmentManager(), null);
            }
        });
        // This runs after both layouts are looked up; calling it earlier would touch a null view.
        updateEmptyState();
        onMusicListChanged(QueueChangedEvent.create(1, QueueChangedEvent.ALL_SETS));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Each handled tag picks a light or night value from the theme and returns true; any other
        // tag goes to the base class.
        if ("background_border".equals(tag)) {
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.create_border_drawable : R.drawable.create_border_drawable_night);
            return true;
        } else if ("dividerLineColor".equals(tag)) {
            view.setBackgroundColor(theme.isLightTheme() ? -723724 : 234157300);
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The adapter is only created in initViews, so a result that arrives earlier is dropped.
        // The title counts every set, including the first one. For example, five sets give "...
        // (5)".
        List<MediaSet> playlists = (List) result;
        if (this.adapter != null) {
            this.adapter.setPlaylists(playlists);
            String title = ((BaseActivity) this.activity).getString(R.string.slidingmenu_playlist) + " (" + playlists.size() + ")";
            titleText.setText(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change reloads every set.
        reloadData();
    }

    /**
     * Besides events, this is called directly once from initViews. Every call reloads all sets from
     * MediaLibrary.
     */
    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        reloadData();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding reruns ThemeManager.applyTheme on each bound row through bindPlaylist.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Follows the same steps as a row tap in picking mode: add the items to the set, and for the
     * set with id 3 also stamp that id on each item and refresh the player's list. It then
     * notifies the player, shows a toast and ends the activity.
     */
    public void addVideosToPlaylist(MediaSet mediaSet) {
        int count = MediaLibrary.addToSet(mediaSet.getId(), this.videoItems);
        if (mediaSet.getId() == 3) {
            for (MediaItem mediaItem : (List<MediaItem>) this.videoItems) {
                mediaItem.setMediaSetId(mediaSet.getId());
            }
            PlayerController.getInstance().updateListItems(this.videoItems);
        }
        PlayerController.getInstance().notifyMusicListChanged();
        // The toast text depends on the count: 0 gives the already-contains message, 1 the single
        // message, and 2 or more the multiple message filled with the count (4 gives the multiple
        // text with 4).
        ToastUtil.show(this.activity, count != 0 ? getResources().getString(count > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, count) : getResources().getString(R.string.list_contains_video));
        AndroidUtil.end(this.activity);
    }

    private class PlaylistAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        private List playlists;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Nothing happens when there is no list yet or when either position is past the end.
            if (this.playlists == null || fromPosition >= getItemCount() || toPosition >= getItemCount()) {
                return;
            }
            // Swaps the two entries, then renumbers every set by its new place.
            Collections.swap(this.playlists, fromPosition, toPosition);
            // A copy, so the background write gets the order as of this move even if later moves
            // reorder the adapter's list.
            final List snapshot = new ArrayList(this.playlists);
            // The sort index is the position plus 3: position 0 gets 3 and position 4 gets 7.
            for (int i = 0; i < snapshot.size(); i++) {
                ((MediaSet) snapshot.get(i)).setSortIndex(i + 3);
            }
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaLibrary.updateMediaSetSort(MediaItem.TYPE_VIDEO, snapshot);
                }
            });
        }

        public void bindPlaylist(PlaylistViewHolder holder, int position) {
            MediaSet mediaSet = (MediaSet) this.playlists.get(position);
            // The set with id 3 always shows a fixed icon resource; other sets load their cover,
            // with an icon chosen by id as the placeholder.
            if (mediaSet.getId() == 3) {
                ImageLoader.loadResource(holder.image, IconResources.getPlaylistIcon(3));
            } else {
                ImageLoader.load(holder.image, new ImageRequest(mediaSet).setPlaceholder(IconResources.getPlaylistIcon(mediaSet.getId())));
            }
            holder.titleView.setText(mediaSet.getName());
            int count = mediaSet.getCount();
            String singularText = count + "  " + ((BaseActivity) VideoPlaylistFragment.this.activity).getResources().getString(R.string.des_video_count);
            String pluralText = count + "  " + ((BaseActivity) VideoPlaylistFragment.this.activity).getResources().getString(R.string.des_videos_count);
            // The singular text is used only for exactly 1; both 0 and 2 or more use the plural
            // text.
            holder.extraView.setText(count == 1 ? singularText : pluralText);
            holder.mediaSet = mediaSet;
            // Clears the 0.6 alpha that a dragged row may still carry when its holder is reused.
            holder.itemView.setAlpha(1.0f);
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(this.inflater.inflate(R.layout.main_fragment_video_playlist_drag_item, parent, false));
        }

        public void setPlaylists(List playlists) {
            this.playlists = playlists;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(this.playlists);
        }

        @Override
        public int getItemViewType(int position) {
            return position < 1 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPlaylist((PlaylistViewHolder) holder, position);
        }
    }

    private class PlaylistViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements ItemTouchViewHolder, View.OnClickListener {
        ImageView image;
        TextView titleView;
        TextView extraView;
        ImageView menuButton;
        MediaSet mediaSet;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.music_item_image);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.extraView = itemView.findViewById(R.id.music_item_extra);
            this.menuButton.setOnClickListener(this);
            // Decided once per holder; videoItems is set before any holder is created, so all rows
            // agree.
            this.menuButton.setVisibility(VideoPlaylistFragment.this.videoItems != null ? View.GONE : View.VISIBLE);
            this.itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(this.itemView, VideoPlaylistFragment.this);
        }

        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
            VideoPlaylistFragment.this.notifyParentDragState(true);
        }

        @Override
        public void onItemSelected() {
            // Dimmed while it is being dragged; onItemClear restores full opacity.
            this.itemView.setAlpha(0.6f);
            VideoPlaylistFragment.this.notifyParentDragState(false);
        }

        @Override
        public void onClick(View v) {
            // A menu tap opens the set's menu dialog; a row tap adds the pending items if there
            // are any, and otherwise opens the set.
            if (v == this.menuButton) {
                VideoSetMenuDialog.newInstance(this.mediaSet).show(((BaseActivity) VideoPlaylistFragment.this.activity).getSupportFragmentManager(), null);
            } else if (VideoPlaylistFragment.this.videoItems != null) {
                MediaSet mediaSet = this.mediaSet;
                // Count of items added; the toast below chooses its text from it in the same way
                // as addVideosToPlaylist.
                final int count = MediaLibrary.addToSet(mediaSet.getId(), VideoPlaylistFragment.this.videoItems);
                if (mediaSet.getId() == 3) {
                    for (MediaItem mediaItem : (List<MediaItem>) VideoPlaylistFragment.this.videoItems) {
                        mediaItem.setMediaSetId(mediaSet.getId());
                    }
                    PlayerController.getInstance().updateListItems(VideoPlaylistFragment.this.videoItems);
                }
                PlayerController.getInstance().notifyMusicListChanged();
                ToastUtil.show(VideoPlaylistFragment.this.activity, count != 0 ? VideoPlaylistFragment.this.getResources().getString(count > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, count) : VideoPlaylistFragment.this.getResources().getString(R.string.list_contains_video));
                AndroidUtil.end(VideoPlaylistFragment.this.activity);
            } else {
                // Browse mode opens the set in its own screen.
                VideoPlayListSeconderyActivity.start(VideoPlaylistFragment.this.activity, this.mediaSet);
            }
        }
    }
}
