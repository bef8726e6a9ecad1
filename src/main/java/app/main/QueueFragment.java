/*
 * Shows the player's play queue as a reorderable list with a "now playing (n/total)" title.
 * initViews builds the toolbar, RecyclerView, adapter and ItemTouchHelper. It then loads the items
 * through the same onMusicListChanged handler that bus events use, sets the title and scrolls to
 * the current track. Dragging a row's handle swaps entries in the adapter list and in
 * AudioController together. On drop the queue is saved, listeners are notified and the list is
 * redrawn. The toolbar menu either saves the queue's non-video items to a playlist or opens a
 * delete dialog for the queue set.
 */
package app.main;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.PlayStateView;
import com.mine.videoplayer.R;

import d8.MediaMessageFactory;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.bus.Subscribe;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import g6.ModeEvent;
import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.ColorUtil2;
import util.ScreenUtils;
import util.StatusBarUtil;
import app.player.common.TimeFormatter;
import util.ToastUtil;
import util.ViewUtils;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import app.bus.EventBus;
import widget.EmptyViewHelper;
import app.player.AudioController;
import app.dialog.DeleteDialog;
import app.dialog2.MediaItemMenuDialog;
import selection.MediaSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueueFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    /**
     * Set by onItemMove when a drag actually moves an entry and cleared when a drag starts, so
     * onItemClear sends the reorder message only after a real move.
     */
    private boolean queueReordered;
    private ItemTouchHelper itemTouchHelper;
    private EmptyViewHelper emptyViewManager;
    private WrapContentLinearLayoutManager layoutManager;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    /**
     * interpretTag uses this to force white (-1, opaque white as an ARGB int) text and icons when
     * hosted in the player activity instead of using the theme's item text color.
     */
    private boolean isInMusicPlayActivity() {
        return activity instanceof MusicPlayActivity;
    }

    /**
     * Puts the current queue index at the top of the list with zero offset.
     */
    private void scrollToCurrentSong() {
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * Example: 10 items with current index 2 gives "(3/10)"; an empty queue gives "(0/0)" whatever
     * index the controller reports.
     */
    private void updateTitle() {
        int itemCount = queueAdapter.getItemCount();
        int prefix = itemCount == 0 ? 0 : AudioController.getInstance().getCurrentIndex() + 1;
        toolbar.setTitle(((BaseActivity) activity).getString(R.string.now_playing) + " (" + prefix + "/" + itemCount + ")");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(this);

        recyclerView = root.findViewById(R.id.recyclerview);
        emptyViewManager = new EmptyViewHelper(recyclerView, root.findViewById(R.id.layout_list_empty), (BaseActivity) activity);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        queueAdapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(queueAdapter);

        // Dragging is started from the drag handle only, not by long press
        ItemTouchCallback myCallback = new ItemTouchCallback(null);
        myCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(myCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        // Loads the initial items through the bus handler, using the set id -9 that
        // onMusicListChanged checks for; it must come after the adapter and the empty-view helper
        // are created.
        onMusicListChanged(QueueChangedEvent.create(0, -9));
        onModeChanged(ModeEvent.create(AudioController.getInstance().getAudioMode()));
        scrollToCurrentSong();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Text gets a color state list of the base color and the accent, so rows that
        // bindQueueItem marks selected (the current track) show the accent; image views are tinted
        // by multiplying with the base color.
        if ("queueItemColor".equals(tag) || "itemTextColor".equals(tag)) {
            int textColor = isInMusicPlayActivity() ? -1 : theme.getItemTextColor();
            int selectColor = theme.getAccentColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createColorStateList(textColor, selectColor));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(textColor, 1));
            }
            return true;
        } else if ("Toolbar".equals(tag)) {
            int color = isInMusicPlayActivity() ? -1 : theme.getItemTextColor();
            Toolbar toolbar = (Toolbar) view;
            toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.Non_White_Toolbar_Title);
            for (int i = 0, count = toolbar.getChildCount(); i < count; i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof AppCompatImageButton) {
                    ViewUtils.setBackground(child, ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getPressedColor()));
                    ((AppCompatImageButton) child).setColorFilter(new LightingColorFilter(color, 1));
                } else if (child instanceof AppCompatImageView) {
                    ViewUtils.setBackground(child, ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getPressedColor()));
                    ((AppCompatImageView) child).setColorFilter(new LightingColorFilter(color, 1));
                } else if (child instanceof AppCompatTextView) {
                    ViewUtils.setBackground(child, ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getPressedColor()));
                    ((AppCompatTextView) child).setTextColor(color);
                } else if (child instanceof ActionMenuView) {
                    ActionMenuView actionMenuView = (ActionMenuView) child;
                    for (int j = 0; j < actionMenuView.getChildCount(); j++) {
                        View innerView = actionMenuView.getChildAt(j);
                        if (innerView instanceof ActionMenuItemView) {
                            ViewUtils.setBackground(innerView, ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getPressedColor()));
                            ActionMenuItemView itemView = (ActionMenuItemView) innerView;
                            itemView.setTextColor(color);
                            Drawable[] drawables = itemView.getCompoundDrawables();
                            // Index 0 is the item's left compound drawable, which is tinted and
                            // set back; items without one are left unchanged.
                            Drawable drawable = drawables[0];
                            if (drawable != null) {
                                drawable.setColorFilter(new LightingColorFilter(color, 1));
                                itemView.setCompoundDrawables(drawable, null, null, null);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_save:
            // ClickThrottle drops repeated taps, which still count as handled.
            if (!ClickThrottle.canClick()) {
                return true;
            }
            if (queueAdapter.getItemCount() > 0) {
                List<MediaItem> list = new ArrayList<>();
                // Only non-video items are collected; a queue holding only videos shows the
                // add_list_error toast instead of opening the playlist picker.
                for (MediaItem musicItem : (List<MediaItem>) queueAdapter.items) {
                    if (!musicItem.isVideo()) {
                        list.add(musicItem);
                    }
                }
                if (!list.isEmpty()) {
                    ActivityPlaylistSelect.startWithList(activity, list, 0);
                } else {
                    ToastUtil.show(activity, R.string.add_list_error);
                }
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
            break;

        case R.id.menu_clear:
            if (!ClickThrottle.canClick()) {
                return true;
            }
            if (queueAdapter.getItemCount() != 0) {
                // Clearing goes through a DeleteDialog built for the queue set id -9 rather than
                // clearing directly; an empty queue just shows a toast.
                MediaSet set = new MediaSet(-9);
                DeleteDialog.newInstance(4, new MediaSelection().setMediaSet(set)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                ToastUtil.show(activity, R.string.no_music_enqueue);
            }
            break;
        }
        return true;
    }

    @Subscribe
    public void onModeChanged(ModeEvent event) {
        updateTitle();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Skipped until the adapter exists; a full rebind moves the selected and play-state
        // highlight to the new current track.
        if (queueAdapter != null) {
            queueAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // Ignores changes to other sets; after reloading from the controller, the empty view is
        // shown for zero items and hidden otherwise.
        if (event.affectsSet(-9)) {
            queueAdapter.setItems(AudioController.getInstance().getQueueItems(false));
            if (queueAdapter.getItemCount() == 0) {
                emptyViewManager.showEmpty();
            } else {
                emptyViewManager.hideEmpty();
            }
            updateTitle();
        }
    }

    /**
     * Holds the list given to setItems by reference. viewType is fixed at construction from the
     * screen orientation (1 portrait, 2 landscape), while onCreateViewHolder always inflates the
     * same layout.
     */
    private class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private List items;
        private LayoutInflater inflater;
        private int viewType;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.viewType = ScreenUtils.isPortrait(activity) ? 1 : 2;
        }

        @Override
        public void onItemMove(int formPosition, int toPosition) {
            // Both positions must lie in [0, item count); the adapter list and the controller's
            // queue are swapped by the same indices so they stay aligned.
            if ((items != null) && (formPosition > -1) && formPosition < getItemCount() && (toPosition > -1) && toPosition < getItemCount()) {
                Collections.swap(items, formPosition, toPosition);
                AudioController.getInstance().moveQueueItem(formPosition, toPosition);
                queueReordered = true;
            }
        }

        public void bindQueueItem(QueueViewHolder holder, int position) {
            MediaItem item = (MediaItem) items.get(position);
            holder.item = item;

            holder.titleView.setText(item.getTitle());

            // The row at the controller's current index is marked selected (accent color through
            // the state list), hides its duration and shows the play-state view; all other rows
            // get the reverse.
            if (position == AudioController.getInstance().getCurrentIndex()) {
                holder.titleView.setSelected(true);
                holder.extraView.setSelected(true);
                holder.durationView.setVisibility(View.GONE);
                holder.playStateView.setVisibility(true);
            } else {
                holder.titleView.setSelected(false);
                holder.extraView.setSelected(false);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.playStateView.setVisibility(false);
            }

            // An empty or null artist hides the extra line so the title isn't followed by a blank
            // row.
            if (TextUtils.isEmpty(item.getArtist())) {
                holder.extraView.setVisibility(View.GONE);
            } else {
                holder.extraView.setVisibility(View.VISIBLE);
            }
            holder.extraView.setText(item.getArtist());
            holder.durationView.setText(TimeFormatter.formatDuration(item.getDuration()));
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindQueueItem((QueueViewHolder) holder, position);
        }
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {

        private TextView titleView;
        private TextView extraView;
        private TextView durationView;
        PlayStateView playStateView;
        private ImageView dragHandle;
        public MediaItem item;
        private ImageView menuButton;
        private View divider;
        // Refreshes the list, retrying later while the RecyclerView is still computing its layout
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        QueueViewHolder(View itemView) {
            super(itemView);
            this.dragHandle = itemView.findViewById(R.id.music_item_drag);
            this.menuButton = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.extraView = itemView.findViewById(R.id.music_item_extra);
            this.durationView = itemView.findViewById(R.id.music_item_duration);
            this.playStateView = itemView.findViewById(R.id.music_item_state);
            this.divider = itemView.findViewById(R.id.music_item_divider);
            this.itemView.setOnClickListener(this);
            this.menuButton.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(this.itemView, QueueFragment.this);
        }

        /**
         * Runs when a drag ends: it restores the row's opacity and refreshes the title, since the
         * current index may have moved. Outside shuffle mode it posts a queue change, which also
         * reaches this fragment's onMusicListChanged. It then saves the reordered queue and
         * redraws, and sends the reorder message only if an entry actually moved.
         */
        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
            updateTitle();
            if (!AudioController.getInstance().getAudioMode().isShuffle()) {
                EventBus.getInstance().post(QueueChangedEvent.create(0, -9));
            }
            AudioController.getInstance().saveQueue();
            this.refreshRunnable.run();
            if (queueReordered) {
                queueReordered = false;
                AudioController.getInstance().postCustomEvent(new MediaMessageFactory(0));
            }
        }

        /**
         * Dims the dragged row and resets the move flag at the start of each drag.
         */
        @Override
        public void onItemSelected() {
            queueReordered = false;
            this.itemView.setAlpha(0.6f);
        }

        @Override
        public void onClick(View v) {
            // The menu button opens this row's item menu; a tap anywhere else on the row plays the
            // queue at the row's adapter position.
            if (v == this.menuButton) {
                MediaItemMenuDialog.newInstance(this.item).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                AudioController.getInstance().playListAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Starts a drag only on ACTION_DOWN while no layout pass or item animation is running;
            // that down event is consumed, and every other event returns false so normal handling
            // continues.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
