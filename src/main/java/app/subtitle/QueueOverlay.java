/*
 * Shows the player queue as a dismissible overlay: a header with the queue tag, item count and
 * play mode, and a list whose rows can be dragged, removed, or tapped. It registers with EventBus
 * only while shown. Track changes refresh only the selection highlight, and qualifying queue
 * events reload the list from PlayerController. updateLayout splits the screen between the player
 * area and the queue area according to orientation and tablet size. It runs on every attach and
 * every configuration change, and attachView also scrolls to the current item and refreshes the
 * mode header.
 */
package app.subtitle;

import app.bus.Subscribe;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoViewHelper;

import download.DownloadManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;
import com.prisario.music.view.PlayStateView;
import com.mine.videoplayer.R;

import app.theme.ThemeManager;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import util.ColorUtil2;
import util.ListUtil;
import util.ScreenUtils;
import util.ToastUtil;

import app.drawable.MediaSetUtil;
import image.ImageLoader;
import image.ImageRequest;
import app.bus.EventBus;
import mode.PlayModeIcons;

import drag.ItemTouchCallback;
import drag.ItemMoveListener;

import java.util.Collections;
import java.util.List;

public class QueueOverlay extends BaseOverlay implements View.OnClickListener {

    private QueueAdapter queueAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView nameText;
    private TextView sizeText;
    private TextView styleText;
    private ImageView styleImage;
    /**
     * Theme accent read in createView. The view holders build their selected-state colors from it,
     * so it must be set before the adapter creates any rows.
     */
    private int accentColor;
    private LinearLayout rootView;
    /**
     * Tapping this view closes the overlay, and updateLayout gives its layout params the
     * queue-area size.
     */
    private View outsideView;

    /**
     * Receives the player-area size in updateLayout.
     */
    private LinearLayout playerParent;

    public QueueOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public void onShow() {
        // Registering only while shown keeps hidden overlays from handling track and queue events.
        // onHide unregisters to balance this call.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onHide() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    protected View createView() {
        accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        LayoutInflater inflater = activity.getLayoutInflater();
        final View contentView = inflater.inflate(R.layout.layout_video_overlay_queue, null);
        outsideView = contentView.findViewById(R.id.queue_overlay_outside);
        outsideView.setOnClickListener(this);

        contentView.findViewById(R.id.image_close_queue).setOnClickListener(this);
        contentView.findViewById(R.id.layout_queue_style).setOnClickListener(this);
        styleText = (TextView) contentView.findViewById(R.id.tv_queue_style);
        nameText = (TextView) contentView.findViewById(R.id.tv_queue_name);
        // Header values reflect the controller's state at the time the view is created. attachView
        // later refreshes only the play mode.
        nameText.setText(PlayerController.getInstance().getCurrentTag());
        sizeText = (TextView) contentView.findViewById(R.id.tv_list_size);
        sizeText.setText("(" + PlayerController.getInstance().getQueueSize() + ")");
        styleImage = (ImageView) contentView.findViewById(R.id.image_queue_style);
        styleText.setText(PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode()));
        styleImage.setImageResource(PlayModeIcons.getModeIcon(PlayerController.getInstance().getPlayMode()));

        rootView = (LinearLayout) contentView.findViewById(R.id.root_view);
        playerParent = contentView.findViewById(R.id.layout_player_queue_parent);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.queue_overlay_recycler);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        queueAdapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(queueAdapter);
        // canDrag accepts every position, so any row can be dragged.
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }
        })).attachToRecyclerView(recyclerView);
        // Sends a created queue event through onMusicListChanged, so the first load passes the
        // same checks as later queue events.
        onMusicListChanged(QueueChangedEvent.create(1, -1));
        return contentView;
    }

    /**
     * Sizes the player area and the queue area from the screen size: stacked in portrait, side by
     * side in landscape. Does nothing until createView has created the views.
     */
    private void updateLayout(Configuration newConfig) {
        if (recyclerView == null) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);

        int playerWidth;
        int playerHeight;
        int queueWidth;
        int queueHeight;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            rootView.setOrientation(LinearLayout.VERTICAL);

            playerWidth = screenWidth;
            // Portrait example: a 1080x2340 screen gives a 1080x1404 player area and a 1080x936
            // queue area.
            playerHeight = (int) (screenHeight * 0.6);

            queueWidth = screenWidth;
            queueHeight = (int) (screenHeight * 0.4);
        } else {
            rootView.setOrientation(LinearLayout.HORIZONTAL);

            // In landscape both widths come from the screen height. With a height of 1080, a
            // tablet gets 324px for each area and a phone 540px for each, both at full height.
            if (ScreenUtils.isTablet(activity)) {
                playerWidth = (int) (screenHeight * 0.3f);
                playerHeight = screenHeight;
                queueWidth = (int) (screenHeight * 0.3);
                queueHeight = screenHeight;
            } else {
                queueWidth = (int) (screenHeight * 0.5);
                playerWidth = (int) (screenHeight * 0.5f);
                queueHeight = screenHeight;
                playerHeight = screenHeight;
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerParent.getLayoutParams();
        LinearLayout.LayoutParams queueParams = (LinearLayout.LayoutParams) outsideView.getLayoutParams();
        layoutParams.width = playerWidth;
        layoutParams.height = playerHeight;
        queueParams.width = queueWidth;
        queueParams.height = queueHeight;

        // setLayoutParams must be called so the changed sizes are laid out.
        playerParent.setLayoutParams(layoutParams);

        outsideView.setLayoutParams(queueParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayout(newConfig);
    }

    @Override
    protected void attachView() {
        super.attachView();
        // layoutManager is null before createView. Scrolling to the current queue index is skipped
        // while the list is empty.
        if (layoutManager != null && queueAdapter.getItemCount() > 0) {
            layoutManager.scrollToPosition(PlayerController.getInstance().getQueueIndex());
        }
        if (styleText != null && styleImage != null) {
            styleText.setText(PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode()));
            styleImage.setImageResource(PlayModeIcons.getModeIcon(PlayerController.getInstance().getPlayMode()));

        }
        // Sizes are worked out again on each attach because the orientation may have changed since
        // the last layout.
        updateLayout(activity.getResources().getConfiguration());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap outside the list dismisses the overlay, turns off the fullscreen UI and
            // toggles the video controls.
            case R.id.queue_overlay_outside:
                dismiss();
                VideoViewHelper.setFullscreenUi(activity, false);
                VideoOverlayView videoOverlayView = activity.getVideoOverlayView();
                if (videoOverlayView != null) {
                    videoOverlayView.toggleControls();
                }
                break;
            case R.id.image_close_queue:
                dismiss();
                break;
            case R.id.layout_queue_style:
                // Sets the next play mode, then toasts the mode name read back from the controller
                // and updates the header to match.
                PlayerController.getInstance().setQueueMode(PlayModeIcons.getNextMode(1));
                ToastUtil.show(activity, PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode()));
                styleText.setText(PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode()));
                styleImage.setImageResource(PlayModeIcons.getModeIcon(PlayerController.getInstance().getPlayMode()));
                break;
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (queueAdapter != null) {
            // The "updateSelect" payload makes bindItemWithPayload update only the highlight, so
            // images and text are not reloaded.
            queueAdapter.notifyItemRangeChanged(0, queueAdapter.getItemCount(), "updateSelect");
        }
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // Reloads only for events that report a queue change and pass affectsSet(-9). The list is
        // fetched again with getPlaylist(false).
        if (queueAdapter != null && event.isQueueChanged() && event.affectsSet(-9)) {
            queueAdapter.setItems(PlayerController.getInstance().getPlaylist(false));
        }
    }

    /**
     * One queue row. It keeps the bound MediaItem so the remove button knows which item to remove.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView itemImage;
        private TextView titleText;
        private TextView durationText;
        private PlayStateView playStateView;

        private TextView infoText;
        private ImageView removeButton;
        private MediaItem mediaItem;

        public QueueViewHolder(View view) {
            super(view);
            itemImage = (ImageView) view.findViewById(R.id.item_queue_image);
            titleText = (TextView) view.findViewById(R.id.item_queue_title);
            durationText = (TextView) view.findViewById(R.id.item_queue_duration);
            playStateView = (PlayStateView) view.findViewById(R.id.music_item_state);
            infoText = (TextView) view.findViewById(R.id.item_queue_info);
            removeButton = (ImageView) view.findViewById(R.id.remove);
            removeButton.setOnClickListener(this);
            view.setOnClickListener(this);
            // Each text uses a two-color state list with the accent color. updateSelection
            // switches between them through setSelected.
            titleText.setTextColor(ColorUtil2.createColorStateList(0xCCFFFFFF, accentColor));
            durationText.setTextColor(ColorUtil2.createColorStateList(0xFFFFFFFF, accentColor));
            infoText.setTextColor(ColorUtil2.createColorStateList(0x80FFFFFF, accentColor));
        }

        public void bind(MediaItem item) {
            mediaItem = item;

            // Items of media type 2 show the folder icon and then load their image through
            // DownloadManager from the item path. All other items go through ImageLoader with the
            // folder icon as placeholder.
            if (item.getMediaType() == 2) {
                itemImage.setImageResource(MediaSetUtil.getFolderIcon(false, false));
                DownloadManager.loadImage(item.getPath(), itemImage);
            } else {
                ImageLoader.load(itemImage, new ImageRequest(item).setPlaceholder(MediaSetUtil.getFolderIcon(
                        false, false)));
            }

            titleText.setText(MediaItemUtils.getDisplayName(item));
            durationText.setText(TimeFormatter.formatDuration(item.getDuration()));
            infoText.setText(TimeFormatter.formatDate(item.getDate()));

            updateSelection();
        }

        public void updateSelection() {
            // A row counts as selected when its adapter position equals the controller's queue
            // index, so the adapter order and the controller order must stay in step.
            boolean selected = PlayerController.getInstance().getQueueIndex() == getAdapterPosition();
            titleText.setSelected(selected);
            durationText.setSelected(selected);
            infoText.setSelected(selected);
            playStateView.setVisibility(selected);
            // The duration is hidden on the selected row, where the play-state view is made
            // visible instead.
            durationText.setVisibility(selected ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.remove) {
                PlayerController.getInstance().removeMusic(mediaItem);
                // The header count is read back from the controller after the removal.
                sizeText.setText("(" + PlayerController.getInstance().getQueueSize() + ")");
            } else {
                // Passes the tapped adapter position to setPlaylist with a null list, then closes
                // the overlay.
                PlayerController.getInstance().setPlaylist(null, getAdapterPosition());
                dismiss();
            }
        }
    }

    /**
     * Holds the queue list shown in the RecyclerView. It receives drag moves through
     * ItemMoveListener and handles partial binds for selection updates.
     */
    private class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MediaItem> items;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must be inside the list. The swap is applied to the local list and to
            // the controller so row positions keep matching the queue index.
            if (fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                Collections.swap(items, fromPosition, toPosition);
                PlayerController.getInstance().moveQueueItem(fromPosition, toPosition);
            }
        }

        public void bindItem(QueueViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        public void bindItemWithPayload(QueueViewHolder holder, int position, List payloads) {
            // A non-empty payload list means only the selection changed. An empty one goes to the
            // base method, which calls the two-argument onBindViewHolder for a full bind.
            if (ListUtil.size(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.layout_video_overlay_queue_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        public void setItems(List<MediaItem> items) {
            // Keeps the given list reference and rebinds every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemWithPayload((QueueViewHolder) holder, position, payloads);
        }
    }
}
