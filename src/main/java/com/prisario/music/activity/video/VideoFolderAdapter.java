/*
 * Fills a RecyclerView with one row per MediaItem of a list the caller hands in, and picks between
 * two layouts through the view type: 0 for grid cells, 1 for list rows. The owning activity sets
 * the detail flag, the grid mode with its cell width, and the list. setGridMode and setVideos call
 * notifyDataSetChanged; setShowDetail does not. Holders read the adapter's current flags when they
 * are bound and send taps back to the owning FolderVideoActivity.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;
import app.video.dialog.VideoItemMenu;
import image.ImageLoader;
import image.ImageRequest;

/**
 * The list of {@link FolderVideoActivity}: the folder's videos as grid cells or list rows with
 * frame, name, duration and, with details, size and date. A tap remembers the list's scroll
 * position and plays the folder from that video; the more button opens the video's menu popup.
 */
class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.VideoHolder> {
    private final LayoutInflater inflater;
    private final FolderVideoActivity activity;
    private List<MediaItem> videos = new ArrayList<>();
    private boolean showDetail;
    private boolean gridMode;
    /**
     * Pixel width of a grid cell. It is read both when a holder is created and on every bind, so a
     * new width reaches recycled holders as well.
     */
    private int itemWidth;

    VideoFolderAdapter(Context context, FolderVideoActivity activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    /** Whether rows also show size and date. */
    void setShowDetail(boolean showDetail) {
        // No refresh is requested here, so rows already on screen keep their old state until they
        // are rebound, for example by setGridMode or setVideos.
        this.showDetail = showDetail;
    }

    /** Grid cells are itemWidth pixels wide with a 16:9 frame; list rows ignore the width. */
    void setGridMode(boolean gridMode, int itemWidth) {
        this.gridMode = gridMode;
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /** Shows the list; the adapter keeps the caller's instance. */
    void setVideos(List<MediaItem> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the mode, so after setGridMode the recycler creates holders of the
        // other layout instead of reusing those of the old one.
        return gridMode ? 0 : 1;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == 0 ? R.layout.layout_video_list_item_grid
                : R.layout.layout_video_list_item_list, parent, false);
        // The grid flag lets the holder size its frame as soon as it is created.
        return new VideoHolder(view, viewType == 0);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private final TextView timeText;
        private final TextView sizeText;
        private final TextView dateText;
        private final ImageView frameImage;
        private final ImageView moreButton;
        private MediaItem item;

        VideoHolder(View view, boolean grid) {
            super(view);
            nameText = view.findViewById(R.id.tv_video_name);
            timeText = view.findViewById(R.id.tv_video_time);
            sizeText = view.findViewById(R.id.tv_video_size);
            dateText = view.findViewById(R.id.tv_video_date);
            frameImage = view.findViewById(R.id.image_video_frame);
            moreButton = view.findViewById(R.id.image_more);
            // The row layouts are the video list's; selection, play progress and the "recently
            // added" flag are not shown here.
            hide(view, R.id.image_video_selector);
            hide(view, R.id.tv_recent_add_flag);
            hide(view, R.id.progressbar);
            hide(view, R.id.ll_percent);
            hide(view, R.id.percent);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            if (grid) {
                // The frame is 16:9 of the cell width, using integer division: a 320 px cell gives
                // 320 * 9 / 16 = 180 px, and a 321 px cell also gives 180.
                frameImage.getLayoutParams().width = itemWidth;
                frameImage.getLayoutParams().height = itemWidth * 9 / 16;
            }
        }

        private void hide(View view, int id) {
            // findViewById returns null for an id that a layout lacks, so one holder class can
            // serve both layouts.
            View child = view.findViewById(id);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }

        void bind(MediaItem item) {
            this.item = item;
            // The frame is sized again on each bind because a recycled grid holder may have been
            // created before a later setGridMode with another width. setLayoutParams then asks for
            // a new layout pass.
            if (getItemViewType() == 0) {
                ViewGroup.LayoutParams params = frameImage.getLayoutParams();
                params.width = itemWidth;
                params.height = itemWidth * 9 / 16;
                frameImage.setLayoutParams(params);
            }
            Context context = itemView.getContext();
            // An empty or null title shows the unknown text; otherwise MediaItemUtils picks the
            // name to show.
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.text_unknown)
                    : MediaItemUtils.getDisplayName(item));
            // A zero or negative duration is shown as unknown.
            timeText.setText(item.getDuration() <= 0 ? context.getString(R.string.text_unknown)
                    : TimeFormatter.formatDuration(item.getDuration()));
            sizeText.setVisibility(showDetail ? View.VISIBLE : View.GONE);
            // The size text is filled even while hidden, so turning details on only needs a
            // rebind.
            sizeText.setText(TimeFormatter.formatSize(item.getSize()));
            // Only list rows have a date.
            if (dateText != null) {
                dateText.setVisibility(showDetail ? View.VISIBLE : View.GONE);
                dateText.setText(TimeFormatter.formatDate(item.getDate()));
            }
            // The placeholder frame follows the activity's night mode.
            ImageLoader.load(frameImage, new ImageRequest(item).setPlaceholder(FolderVideoActivity.isNightMode()
                    ? R.drawable.video_default_icon_night : R.drawable.video_default_icon));
        }

        @Override
        public void onClick(View view) {
            // The row view and the more button share this listener; any view other than the button
            // counts as a tap on the row.
            if (view == moreButton) {
                // The screen keeps the popup so that it can close it on rotation.
                activity.popupDialog = new VideoItemMenu(activity, activity.videoSet, Collections.singletonList(item));
                activity.popupDialog.show(moreButton);
            } else {
                // The scroll position is stored first. Then the current tag is built from the
                // folder's set and this video, and playback gets a new ArrayList of the shown
                // videos rather than the adapter's own list.
                FolderVideoActivity.saveScrollPosition(activity);
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(activity.videoSet, item));
                VideoPlayHelper.playVideoItem(activity, new ArrayList<>(videos), item);
            }
        }
    }
}
