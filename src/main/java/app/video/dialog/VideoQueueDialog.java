/*
 * Side dialog that lists the player's current queue. The user can tap a row to play or pause it,
 * remove it, or drag its handle to reorder it, and can cycle the play mode from the header.
 * createContentView builds the views and adapter, then calls the three event handlers directly to
 * fill the initial state, and only then registers with the EventBus. onDestroyView unregisters, so
 * the mode, current-item and queue events update the dialog only while its view exists. Reordering
 * changes the adapter's list and mirrors each move in PlayerController. When the queue becomes
 * empty the dialog resets the playback target and dismisses itself.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.Subscribe;
import app.bus.EventBus;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseSizedDialog;
import com.prisario.music.view.PlayStateView;
import com.mine.videoplayer.R;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import drag.ItemMoveListener;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import executor.BackgroundExecutor;
import g6.ModeEvent;
import player2.PlayerManager;
import player2.SurfaceTarget;
import app.player.PlayerController;
import mode.PlayMode;
import mode.PlayModeIcons;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.ListUtil;
import util.ScreenUtils;

import java.util.Collections;
import java.util.List;

public class VideoQueueDialog extends BaseSizedDialog implements View.OnClickListener {

    private TextView queueNameView;
    private TextView queueStyleView;
    private LinearLayout queueStyleLayout;
    private ImageView queueStyleIcon;
    private RecyclerView recyclerView;
    private QueueAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * RecyclerView throws IllegalStateException if notifyDataSetChanged is called while it is
     * computing layout. This runnable retries every 100 ms until layout is done. removeCallbacks
     * drops any retry already posted, so retries never pile up.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100L);
            }
        }
    };
    private TextView listSizeView;
    public static VideoQueueDialog newInstance() {
        return new VideoQueueDialog();
    }

    @Override
    protected int getDialogWidth(Configuration orientation) {
        // The width is always half the screen width, whatever the orientation passed in.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.5F);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_video_queue_list, viewGroup, false);
        queueNameView = (TextView) view.findViewById(R.id.tv_queue_name);
        queueStyleView = (TextView) view.findViewById(R.id.tv_queue_style);
        listSizeView= (TextView) view.findViewById(R.id.tv_list_size);
        queueStyleLayout = (LinearLayout) view.findViewById(R.id.layout_queue_style);
        queueStyleIcon = (ImageView) view.findViewById(R.id.image_queue_style);
        queueStyleLayout.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.current_list_listview);
        layoutManager=new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press drag is turned off, so a drag can only begin from the drag handle's touch
        // listener in QueueViewHolder.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter and header views must exist before these calls, because the handlers check
        // the adapter and write to the views.
        onMusicListChanged(QueueChangedEvent.create(1, -9));
        onModeChanged(ModeEvent.create(PlayerController.getInstance().getPlayMode()));
        onMusicChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        // Scrolls so the playing item is in view when the dialog opens.
        layoutManager.scrollToPosition(PlayerController.getInstance().getQueueIndex());
        ThemeManager.getInstance().applyTheme(view, this);
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public boolean interpretTag(Theme theme, Object themeTag, View view) {
        if ("dividerLineColor".equals(themeTag)) {
            view.setBackgroundColor(theme.getDividerColor());
            return true;
        }
        return super.interpretTag(theme, themeTag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_queue_style:
                // The icon and label are not changed here. onModeChanged refreshes them when a
                // ModeEvent arrives.
                PlayerController.getInstance().setQueueMode(PlayModeIcons.getNextMode(1));
                return;
            case R.id.image_close_queue:
                dismiss();
                return;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(ModeEvent event) {
        // The event's contents are ignored. The mode is always read again from PlayerController.
        PlayMode playMode = PlayerController.getInstance().getPlayMode();
        queueStyleIcon.setImageResource(PlayModeIcons.getModeIcon(playMode));
        updateHeader();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // The handler does nothing when the adapter is not built yet or the event carries no item.
        if (!(adapter == null || event.getItem() == null)) {
            adapter.refreshSelection();
            updateHeader();
        }
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // The list is reloaded only for queue changes that affect set -9, which is the same code
        // the dialog uses at creation.
        if (event.isQueueChanged() && event.affectsSet(-9) && adapter != null) {
            adapter.setItems(PlayerController.getInstance().getPlaylist(false));
            updateHeader();
        }
        // This check runs even when the adapter is null. If the queue is now empty, playback goes
        // back to a default surface target before the dialog closes.
        if (PlayerController.getInstance().getQueueSize() < 1 && event.isQueueChanged()) {
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(),false);
            dismiss();
        }
    }

    private void updateHeader() {
        PlayMode playMode = PlayerController.getInstance().getPlayMode();
        queueStyleView.setText(PlayModeIcons.getModeName(playMode));
        // The count comes from the adapter, so this must run after setItems. Queue index 2 in a
        // list of 5 shows "(3/5)". An empty list shows "(0/0)".
        int listSize = adapter.getItemCount();
        int playIndex = 0;
        if(listSize!= 0) {
            playIndex = PlayerController.getInstance().getQueueIndex();
            playIndex = playIndex+1;
        }
        listSizeView.setText("(" + playIndex + "/" + listSize + ")");
    }

    private class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private List items;
        private LayoutInflater inflater;

        QueueAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // The move is ignored when there is no list or when either position is outside 0 to
            // itemCount-1.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
                // The swap in the local list and the move in PlayerController keep the adapter
                // order and the player's queue order the same.
                PlayerController.getInstance().moveQueueItem(fromPosition, toPosition);
                updateHeader();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }

        public void bindItem(QueueViewHolder holder, int position) {
            holder.bind((MediaItem) items.get(position), position);
        }

        /**
         * refreshSelection sends a non-empty payload, so only the highlight is updated. Otherwise
         * the base class falls back to the two-argument onBindViewHolder, which does a full bind.
         */
        public void bindItemPartial(QueueViewHolder holder, int position, List payloads) {
            if (ListUtil.size(payloads) > 0) {
                holder.updateSelection(position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemPartial((QueueViewHolder) holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.dialog_video_queue_list_item, parent, false));
        }

        void setItems(List list) {
            // The list is kept by reference and is later handed back to setPlaylistAt when a row
            // is tapped.
            items = list;
            notifyDataSetChanged();
        }

        public void refreshSelection() {
            // Every row gets the "updateSelect" payload, so existing holders are kept and only
            // their highlight state changes.
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        MediaItem item;
        ImageView dragHandle;
        ImageView favoriteButton;
        ImageView removeButton;
        TextView titleView;
        TextView artistView;
        PlayStateView stateView;
        QueueViewHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.current_list_drag);
            favoriteButton = (ImageView) itemView.findViewById(R.id.current_list_favorite);
            removeButton = (ImageView) itemView.findViewById(R.id.current_list_remove);
            titleView = (TextView) itemView.findViewById(R.id.current_list_music_title);
            artistView = (TextView) itemView.findViewById(R.id.current_list_item_artist);
            stateView = (PlayStateView) itemView.findViewById(R.id.music_item_state);
            favoriteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView, VideoQueueDialog.this);

        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0F);
            refreshRunnable.run();
            EventBus.getInstance().post(QueueChangedEvent.create(0, -9));
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6F);
        }

        public void bind(MediaItem item, int position) {
            this.item = item;
            titleView.setText(item.getTitle());
            if (TextUtils.isEmpty(item.getArtist())) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(item.getArtist());
            }
            favoriteButton.setSelected(item.isFavorite());
            updateSelection(position);
        }


        public void updateSelection(int position) {
            // A row is highlighted when its adapter position equals the controller's queue index.
            // The favorite button is hidden on every row, even though bind sets its selected
            // state.
            boolean focused = position == PlayerController.getInstance().getQueueIndex();
            titleView.setSelected(focused);
            artistView.setSelected(focused);
            stateView.setVisibility(focused);
            favoriteButton.setVisibility(View.GONE);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            if (v == removeButton) {
                PlayerController.getInstance().removeMusic(item);
            } else if (favoriteButton == v) {
                PlayerController.getInstance().toggleFavorite(item);
            } else {
                // A tap on the row body runs on a background executor. If the tapped item is
                // current and playing, it pauses. Otherwise the adapter's list becomes the
                // playlist with this item as the starting point.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (PlayerController.getInstance().isCurrent(item) && PlayerController.getInstance().isPlaying2()) {
                            PlayerController.getInstance().pause2();
                        } else {
                            PlayerController.getInstance().setPlaylistAt(VideoQueueDialog.this.adapter.items, item);
                        }
                    }
                });
            }
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View v, MotionEvent event) {
            // Only action code 0 (ACTION_DOWN) starts a drag, and not while layout or an item
            // animation is running. Returning true consumes the touch so the row click does not
            // fire.
            if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator().isRunning() || event.getAction() != 0) {
                return false;
            }
            itemTouchHelper.startDrag(this);
            return true;
        }
    }
}
