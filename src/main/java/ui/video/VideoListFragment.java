/*
 * Shows the videos of one MediaSet in a RecyclerView whose GridLayoutManager switches between a
 * grid, a list and a full-name layout, with optional count and last-played header rows and ad
 * slots placed through NativeAdManager. initViews reads the set from the arguments, builds the
 * views and the adapter, and calls reloadData. loadData queries the items and the recently played
 * list, and onDataLoaded hands them to the adapter, sets the header offset and scrolls to a target
 * row chosen by the host screen. In selector mode the adapter's selectedItems and the PlayQueue
 * singleton are always changed together, so edit screens and later loads see the same selection.
 * Bus events reload, rescan, relayout or patch items in place, and swipe-to-refresh starts a media
 * scan.
 */
package ui.video;

import app.bus.Subscribe;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.player.common.AppSettings;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;

import app.drawable.AdManager;
import app.drawable.LocateManager;
import app.drawable.MediaSetUtil;
import app.drawable.NativeAdManager;
import app.drawable.ShareUtils;

import app.hidden.HiddenMediaUtil;
import app.player.PlayerController;
import app.subtitle.PlayQueue;
import base.MediaItemMenuDialog;

import data.MediaLibrary;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollAdapter;
import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollRecyclerView;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.ActivityVideoHistory;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoPlayListSeconderyActivity;
import com.prisario.music.activity.video.VideoPlayListSeconderyEditActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import event.LayoutChangeEvent;
import event.PayloadUpdateEvent;
import app.event.RefreshEvent;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import event.QueueChangedEvent;
import event.SubtitleChangeEvent;

import util.ColorUtil;
import util.DateUtil;
import util.DensityUtil;
import util.ListUtil;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtil;
import util.ViewUtils;

import image.ImageLoader;
import image.ImageRequest;

import executor.BackgroundExecutor;

import media.MediaScanner;

import widget.EmptyViewHelper;

import subtitle.SubtitlePositionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the swipe-refresh listener, the fast-scroll touch listener, the floating-button click
 * handler and LocateManager's selection listener for its own list.
 */
public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FastScrollRecyclerView.OnFastTouchListener, View.OnClickListener, LocateManager.SelectionListener {
    /**
     * Adapter position the edit screens last asked the layout manager to scroll to after a load;
     * stays -1 until set, and indexOf can also leave it at -1 when the first queued item is not in
     * the list.
     */
    private int scrollTargetPosition = -1;
    /**
     * Every adapter position passes through nativeAdAdapter before it indexes items, because
     * header rows before the offset and ad rows sit between positions and data indexes.
     */
    public class VideoListAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
        /**
         * Set by setItems from the load result; onSubtitlePositionChanged also reads it directly
         * to patch items in place.
         */
        private List items;
        /**
         * Null until select mode is first switched on, which selectAll checks; replaced by a new
         * empty list on every switch-on.
         */
        private List selectedItems;
        private LayoutInflater inflater;
        /**
         * Display style: 0 is grid, 1 is list, any other value is full name; it also picks which
         * ad row type is used.
         */
        public int viewType;
        public boolean selectMode;
        /**
         * Set by onDataLoaded; when true, row 1 of the main list is the last-played card and the
         * data starts at row 2.
         */
        public boolean hasLastPlayed;

        /**
         * Switching on drops any earlier selection by creating a fresh list; switching off keeps
         * the old list object. onDataLoaded calls this before refilling the selection from the
         * PlayQueue.
         */
        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            if (selectMode)
                selectedItems = new ArrayList();
        }

        public List getSelectedItems() {
            return selectedItems;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Returns a new list on every call, so callers can add it to selectedItems or the
         * PlayQueue, or hand it to a dialog, without sharing the adapter's own list; with null
         * items the result is empty.
         */
        private List copyItems() {
            List copy = new ArrayList();
            if (items != null) {
                copy.clear();
                copy.addAll(items);
            }
            return copy;
        }

        /**
         * Does nothing outside select mode. Rebinds every row so the ticks match, then informs the
         * host edit screen: VideoEditActivity gets the selected count, and
         * VideoPlayListSeconderyEditActivity gets whether all are selected, e.g. 5 of 5 gives true
         * and 4 of 5 false.
         */
        private void notifySelectionChanged() {
            if (selectMode) {
                notifyDataSetChanged();
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).updateTitle(selectedItems.size());
                } else if (activity instanceof VideoPlayListSeconderyEditActivity) {
                    ((VideoPlayListSeconderyEditActivity) activity).syncSelectState(selectedItems.size() == adapter.copyItems().size());
                }
            }
        }

        /**
         * Keeps the given list itself, not a copy, and redraws everything.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public VideoListAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getItemCount() {
            // The data count is converted by nativeAdAdapter into an adapter count, so header rows
            // and ad rows are included as it decides.
            return nativeAdAdapter.toAdapterPosition(ListUtil.size(items));
        }

        /**
         * Rows before the offset are headers: in select mode and on folder or playlist screens
         * they are the count header (7); on the main list (set id -1) row 0 is the count header
         * and, with hasLastPlayed, row 1 the last-played card (6). E.g. main list with a last
         * play: 0 gives 7, 1 gives 6, later rows give viewType. Ad rows map viewType 1 to 5000, 0
         * to 5001 and anything else to 5002, so each layout gets a matching ad container.
         */
        @Override
        public int getItemViewType(int position) {
            if (nativeAdAdapter.isBeforeOffset(position)) {
                if (selectMode || isPlaylistContext()) {
                    return 7;
                }
                if (mediaSet.getId() == -1) {
                    if (position == 0) {
                        return 7;
                    } else if (hasLastPlayed && position == 1) {
                        return 6;
                    }
                }
            }
            if (nativeAdAdapter.isAdPosition(position)) {
                return viewType == 1 ? 5000 : (viewType == 0 ? 5001 : 5002);
            } else {
                return viewType;
            }
        }

        /**
         * The second parameter is a view type, not a position. Height comes from inflating a
         * throwaway row of the matching layout and measuring it unconstrained. Grid rows are not
         * inflated: their height is taken as one column width, the RecyclerView width divided by
         * the span count, e.g. 1080 / 2 = 540.
         */
        @Override
        public int getItemHeight(RecyclerView recyclerView, int i) {
            // Unspecified specs let the parentless row report its natural size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View row;
            if (i == 6) {
                row = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_video_list_item_last_played, null);
                row.measure(widthSpec, heightSpec);
                return row.getMeasuredHeight();
            } else if (i == 7) {
                row = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_video_list_item_top, null);
                row.measure(widthSpec, heightSpec);
                return row.getMeasuredHeight();
            } else {
                if (i == 0) {
                    int width = recyclerView.getWidth();
                    return width / layoutManager.getSpanCount();
                } else if (i == 1) {
                    row = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_video_list_item_list, null);
                } else {
                    row = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_video_list_item_full_name, null);
                }
                row.measure(widthSpec, heightSpec);
                return row.getMeasuredHeight();
            }
        }

        /**
         * Any type not matched earlier, in practice display style 2, becomes a FullNameHolder. The
         * three ad types get a container built by nativeAdAdapter from the layout that matches the
         * list style.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
            if (itemViewType == 6) {
                return new LastPlayedHolder(inflater.inflate(R.layout.layout_video_list_item_last_played, viewGroup, false));
            } else if (itemViewType == 7) {
                return new PlaylistHeaderHolder(inflater.inflate(R.layout.layout_video_list_item_top, viewGroup, false));
            } else if (itemViewType == 0) {
                return new GridHolder(inflater.inflate(R.layout.layout_video_list_item_grid, viewGroup, false));
            } else if (itemViewType == 1) {
                return new ListHolder(inflater.inflate(R.layout.layout_video_list_item_list, viewGroup, false));
            } else {
                if (itemViewType == 5000) {
                    return new NativeAdManager.NativeAdViewHolder(nativeAdAdapter.createAdContainer(R.layout.layout_list_native_banner_item));
                } else if (itemViewType == 5001) {
                    return new NativeAdManager.NativeAdViewHolder(nativeAdAdapter.createAdContainer(R.layout.layout_grid_native_banner_item));
                } else if (itemViewType == 5002) {
                    return new NativeAdManager.NativeAdViewHolder(nativeAdAdapter.createAdContainer(R.layout.layout_full_name_native_banner_item));
                }
                return new FullNameHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, viewGroup, false));
            }
        }

        /**
         * A PayloadUpdateEvent payload, sent by onItemStateChanged, recomputes only the background
         * tag of a video row, grid or not from the current view type. The super call then, by
         * RecyclerView's default, also runs the full two-argument bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
            if (!(ListUtil.isEmpty(payloads) || !(payloads.get(0) instanceof PayloadUpdateEvent) || !(viewHolder instanceof VideoItemHolder))) {
                ((VideoItemHolder) viewHolder).setBackgroundState(getViewType() == 0);
            }
            super.onBindViewHolder(viewHolder, position, payloads);
        }


        /**
         * Outside select mode and folder or playlist screens, sets other than the main list map
         * the row straight to a data index; the main list first handles the count header, the
         * last-played card and ad rows, each returning early. Select mode and folder or playlist
         * screens only special-case the count header at row 0. The holder casts hold because
         * getItemViewType gave the same row the matching type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            viewHolder.getItemViewType();
            MediaItem mediaItem;
            if (!selectMode && !isPlaylistContext()) {
                if (mediaSet.getId() != -1) {
                    mediaItem = (MediaItem) items.get(nativeAdAdapter.toDataPosition(position));
                } else {
                    if (position == 0) {
                        ((PlaylistHeaderHolder) viewHolder).bindCount(copyItems());
                        return;
                    }
                    if (hasLastPlayed && position == 1) {
                        ((LastPlayedHolder) viewHolder).bindLastPlayed(viewType == 2);
                        return;
                    }
                    if (nativeAdAdapter.isAdPosition(position)) {
                        ((NativeAdManager.NativeAdViewHolder) viewHolder).applyTheme(ThemeManager.getInstance().getCurrentTheme());
                        return;
                    }
                    mediaItem = (MediaItem) items.get(nativeAdAdapter.toDataPosition(position));
                }
            } else {
                if (position == 0) {
                    ((PlaylistHeaderHolder) viewHolder).bindCount(copyItems());
                    return;
                }
                mediaItem = (MediaItem) items.get(nativeAdAdapter.toDataPosition(position));
            }
            // Style 1 binds a list row, 0 a grid row, any other style a full-name row.
            switch (viewType) {
                default: {
                    ((FullNameHolder) viewHolder).bindItem(mediaItem);
                    return;
                }
                case 1: {
                    ((ListHolder) viewHolder).bindItem(mediaItem);
                    return;
                }
                case 0: {
                    ((GridHolder) viewHolder).bindItem(mediaItem);
                    return;
                }
            }
        }
    }

    /**
     * The count header (view type 7): shows the number of videos and their total size, an add
     * button for user playlists, and a select-all toggle used in select mode.
     */
    private class PlaylistHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeTagListener {
        TextView countText;
        ImageView addImage;
        ImageView selectorImage;

        public PlaylistHeaderHolder(View view) {
            super(view);
            countText = (view.findViewById(R.id.tv_video_count));
            selectorImage = view.findViewById(R.id.image_video_selector);
            addImage = (view.findViewById(R.id.image_video_add));
            addImage.setOnClickListener(this);
            selectorImage.setOnClickListener(this);
        }

        /**
         * Exactly one item uses the singular string; any other count, 0 included, is formatted
         * into the plural string, e.g. 12 gives the plural text with "12". The formatted total
         * size is appended to the same text.
         */
        void bindCount(List items) {
            if(items.size() == 1) {
                countText.setText(R.string.video_list_video_count);
            } else {
                countText.setText(getString(R.string.video_list_videos_count, String.valueOf(items.size())));
            }
            countText.append(TimeFormatter.formatSize(MediaItemUtils.getTotalSize(items)));
            // The add button shows only for sets with positive ids outside select mode; the null
            // check guards mediaSet.
            addImage.setVisibility(mediaSet != null && mediaSet.getId() > 0 && !adapter.selectMode ? View.VISIBLE : View.GONE);
            // Checked in order: the playlist edit screen and folder or playlist screens hide the
            // toggle, then the main list inside MainActivity hides it, then in selector mode it
            // shows only while selecting and is ticked when every item is selected. In any other
            // case it keeps its previous state.
            if (((activity instanceof VideoPlayListSeconderyEditActivity) || isPlaylistContext())) {
                selectorImage.setVisibility(View.INVISIBLE);
            } else if (activity instanceof MainActivity && mediaSet.getId() == -1) {
                selectorImage.setVisibility(View.INVISIBLE);
            } else if (isSelectorMode()) {
                selectorImage.setVisibility(adapter.selectMode ? View.VISIBLE : View.INVISIBLE);
                selectorImage.setSelected(adapter.selectedItems.size() == adapter.copyItems().size());
            }
            // Passing this holder lets interpretTag style its own tags during theming.
            ThemeManager.getInstance().applyTheme(itemView, this);
        }


        /**
         * The add button opens the add-to-playlist screen for this set. Any other click is the
         * select-all toggle: it empties both the selection and the PlayQueue, then refills both
         * with all items only when the toggle was off, so a second tap leaves nothing selected.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.image_video_add) {
                ActivityAddVideoToPlayList.start2(activity, mediaSet);
            } else {
                adapter.selectedItems.clear();
                PlayQueue.getInstance().clearItems();
                if (selectorImage.isSelected()) {
                    selectorImage.setSelected(false);
                } else {
                    selectorImage.setSelected(true);
                    adapter.selectedItems.addAll(adapter.copyItems());
                    PlayQueue.getInstance().addItems(adapter.copyItems());
                }
                adapter.notifySelectionChanged();
            }
        }


        /**
         * Styles the checkbox tag and the header text tag and returns true for them; header text
         * uses translucent black on light themes and translucent white on dark ones. Any other tag
         * returns false.
         */
        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if (tag.equals("videoCheckBox")) {
                ShareUtils.tintCheckBox(theme, tag, view);
                return true;
            } else if ("listTopHolderText".equals(tag)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.isLightTheme() ? 0x99000000 : 0x73FFFFFF);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The last-played card (view type 6) on the main list; it shows the fragment's currentItem,
     * not an entry of the adapter list.
     */
    private class LastPlayedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout lastPlayedRoot;
        AppCompatImageView videoImage;
        AppCompatImageView playedIcon;
        TextView videoName;
        TextView playTime;
        ProgressBar progressBar;
        TextView percentText;
        TextView lastPlay1;
        TextView lastPlay2;


        public LastPlayedHolder(View view) {
            super(view);
            lastPlayedRoot = view.findViewById(R.id.last_played_item_root);
            videoImage = view.findViewById(R.id.video_image);
            playedIcon = view.findViewById(R.id.video_played_icon);
            videoName = view.findViewById(R.id.video_name);
            playTime = view.findViewById(R.id.video_play_time);
            progressBar = view.findViewById(R.id.progressBar);
            percentText = view.findViewById(R.id.txt_video_last_played_percent);
            lastPlay1 = view.findViewById(R.id.last_play1);
            lastPlay2 = view.findViewById(R.id.last_play2);
            view.setOnClickListener(this);

        }

        /**
         * In full-name style the thumbnail takes MediaItemUtils' thumbnail size and the root gets
         * 8 px top and bottom padding; otherwise it is fixed at 134 x 75 dp with 8 dp left padding
         * and half that on the other sides, e.g. 16 px and 8 px where 8 dp converts to 16 px.
         */
        public void bindLastPlayed(boolean isFullName) {

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoImage.getLayoutParams();
            if (isFullName) {
                layoutParams.width = MediaItemUtils.getThumbnailSize((BaseActivity) activity)[0];
                layoutParams.height = MediaItemUtils.getThumbnailSize((BaseActivity) activity)[1];
                lastPlayedRoot.setPadding(0, 8, 0, 8);
            } else {
                layoutParams.width = DensityUtil.dp2px(activity, 134f);
                layoutParams.height = DensityUtil.dp2px(activity, 75f);
                int paddingLeft = DensityUtil.dp2px(activity, 8f);
                lastPlayedRoot.setPadding(paddingLeft, paddingLeft / 2, paddingLeft / 2, paddingLeft / 2);
            }
            videoImage.setLayoutParams(layoutParams);
            // Nothing else is bound without a currentItem; onDataLoaded only sets hasLastPlayed
            // when one exists.
            if (currentItem != null) {
                ImageLoader.load(videoImage, new ImageRequest(currentItem).setPlaceholder(MediaSetUtil.getFolderIcon(false,false)));
                // A zero or negative duration gives 0 progress rather than dividing by it.
                if (currentItem.getDuration() <= 0) {
                    progressBar.setProgress(0);
                } else {
                    // Whole-number percentage of the duration played, e.g. 30000 of 120000 gives
                    // 25.
                    progressBar.setProgress(currentItem.getPlayPosition() * 100 / currentItem.getDuration());
                }
                videoName.setText(TextUtils.isEmpty(currentItem.getTitle()) ? ((BaseActivity) activity).getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(currentItem));
                String videoPlayTime = TimeFormatter.formatDuration(currentItem.getPlayPosition());
                String videoDuration = currentItem.getDuration() > 0 ? TimeFormatter.formatDuration(currentItem.getDuration()) : VideoListFragment.this.getString(R.string.text_unknown);

                // With resume status on and some progress, the bar and percent show and lastPlay1
                // replaces lastPlay2; a position too small to reach 1%, e.g. 500 of 120000, rounds
                // to 0 and falls back to the lastPlay2 state. Otherwise the bar and percent are
                // hidden and lastPlay2 shows.
                if (currentItem.getDuration() > 0 && currentItem.getPlayPosition() > 0 && VideoPreferences.getInstance().isResumeStatusOpen()) {
                    int percent = currentItem.getPlayPosition() * 100 / currentItem.getDuration();
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay1.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay2.setVisibility(percent == 0 ? View.VISIBLE : View.GONE);
                    percentText.setText(percent + "%");
                    percentText.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                } else {
                    lastPlay1.setVisibility(View.GONE);
                    lastPlay2.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);

                }
                // Reads as played position over duration, or over the unknown text when the
                // duration is not positive.
                playTime.setText(videoPlayTime + " / " + videoDuration);

                ThemeManager.getInstance().applyTheme(itemView);

            }
        }

        /**
         * Queries the recently played videos (set -2) on the background executor, then plays the
         * first entry within a playlist built around it on the main thread; an empty history shows
         * a toast instead.
         */
        @Override
        public void onClick(View view) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List recentItems = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, new MediaSet(-2), true);
                    if (recentItems.isEmpty()) {
                        ToastUtil.show(activity, R.string.none_last_play_video);
                    } else {
                        final MediaItem item = (MediaItem) recentItems.get(0);
                        final List<MediaItem> playlist = MediaItemUtils.createPlayList(item);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayHelper.playVideoListAt(activity, playlist, item);
                            }
                        });

                    }
                }
            });


        }
    }


    /**
     * List-style row (view type 1): name, date, duration, size, thumbnail and a play progress bar.
     */
    private class ListHolder extends VideoItemHolder {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;
        ProgressBar progressBar;

        public ListHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_video_name);
            this.dateText = view.findViewById(R.id.tv_video_date);
            this.timeText = view.findViewById(R.id.tv_video_time);
            this.sizeText = view.findViewById(R.id.tv_video_size);
            this.frameImage = view.findViewById(R.id.image_video_frame);
            this.progressBar = view.findViewById(R.id.progressbar);
        }

        @Override
        public void bindItem(MediaItem mediaItem) {
            // The base bind runs first so selection, the recent flag and the background are set
            // before the fields.
            super.bindItem(mediaItem);
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(mediaItem));
            timeText.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(mediaItem.getDuration()));
            sizeText.setText(mediaItem.getSize() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatSize(mediaItem.getSize()));
            // A non-positive date shows the unknown text; dates in the current year drop the year,
            // e.g. "03-14" instead of "2023-03-14".
            if (mediaItem.getDate() <= 0) {
                dateText.setText(getString(R.string.text_unknown));
            } else {
                boolean isThisYear = MediaItemUtils.isThisYear(mediaItem.getDate());
                dateText.setText(DateUtil.format(mediaItem.getDate(), isThisYear ? "MM-dd" : "yyyy-MM-dd"));
            }
            // The bar shows when the duration is positive, resume status is on, and either the
            // item has a play position or this is the recent set (-2), where even a 0% bar
            // appears. Progress is position * 100 / duration, e.g. 45000 of 90000 gives 50.
            if (mediaItem.getDuration() > 0 && (mediaItem.getPlayPosition() > 0 || mediaSet.getId() == -2) && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int playPosition = mediaItem.getPlayPosition();
                progressBar.setVisibility(View.VISIBLE);
                int progress = playPosition * 100 / mediaItem.getDuration();
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            ImageLoader.load(this.frameImage, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false,false)));

            // With marking on, names of items found in recentItems, the list filled by loadData,
            // get the theme's accent color.
            if (VideoPreferences.getInstance().isMarkLastMedia()) {
                if (ShareUtils.containsItem(recentItems, mediaItem)) {
                    nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                }

            }
        }
    }

    /**
     * Grid-style row (view type 0): like ListHolder, but without a date, and with the bar and
     * percent text grouped in percentLayout.
     */
    private class GridHolder extends VideoItemHolder {
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public GridHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_video_name);
            this.timeText = view.findViewById(R.id.tv_video_time);
            this.sizeText = view.findViewById(R.id.tv_video_size);
            this.frameImage = view.findViewById(R.id.image_video_frame);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.percentText = view.findViewById(R.id.percent);
            this.percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bindItem(MediaItem mediaItem) {
            super.bindItem(mediaItem);
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(mediaItem));
            timeText.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(mediaItem.getDuration()));
            // Size is filled but hidden in the grid layout.
            sizeText.setVisibility(View.GONE);
            sizeText.setText(mediaItem.getSize() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatSize(mediaItem.getSize()));
            // Same rule as the list row; e.g. 600 of 1800 gives 33 and shows "33%".
            if (mediaItem.getDuration() > 0 && (mediaItem.getPlayPosition() > 0 || mediaSet.getId() == -2) && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int playPosition = mediaItem.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int progress = playPosition * 100 / mediaItem.getDuration();
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(this.frameImage, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false,false)));
            if (VideoPreferences.getInstance().isMarkLastMedia()) {
                if (ShareUtils.containsItem(recentItems, mediaItem)) {
                    nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                }

            }
        }
    }

    /**
     * Full-name row for any style other than 0 and 1; its duration field shows the size instead
     * while selecting.
     */
    private class FullNameHolder extends VideoItemHolder {
        TextView nameText;
        TextView timeText;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public FullNameHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_video_name);
            this.timeText = view.findViewById(R.id.tv_video_time);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        void bindItem(MediaItem mediaItem) {
            super.bindItem(mediaItem);
            nameText.setText(mediaItem.getTitle());
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(mediaItem));
            // Same progress rule as the other rows, shown as bar plus percent text.
            if (mediaItem.getDuration() > 0 && (mediaItem.getPlayPosition() > 0 || mediaSet.getId() == -2) && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int playTime = mediaItem.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = playTime * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }

            // In select mode the size is shown instead of the duration
            timeText.setText(adapter.selectMode ? (mediaItem.getSize() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatSize(mediaItem.getSize())) : (mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(mediaItem.getDuration())));

            // Same accent marking of recently played items as the other rows.
            if (VideoPreferences.getInstance().isMarkLastMedia()) {
                if (ShareUtils.containsItem(recentItems, mediaItem)) {
                    nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                }

            }
        }
    }

    /**
     * Base of the three video row holders: keeps the bound item, wires row click, more-button
     * click and long click, and keeps the selection tick and background tag in step with the
     * adapter.
     */
    private abstract class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeTagListener {
        MediaItem item;
        ImageView moreButton;
        TextView addFlagText;
        ImageView selectorImage;

        public VideoItemHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            addFlagText = itemView.findViewById(R.id.tv_recent_add_flag);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * In select mode the more button gives way to the selector tick, ticked when selectedItems
         * contains the item; otherwise the recently-added flag shows for recent items except in
         * the hidden set (-14). The background is the grid one when this holder's own type is 0.
         */
        void bindItem(MediaItem item) {
            this.item = item;
            this.moreButton.setVisibility(adapter.selectMode ? View.GONE : View.VISIBLE);
            this.selectorImage.setVisibility(adapter.selectMode ? View.VISIBLE : View.GONE);

            if (adapter.selectMode) {
                addFlagText.setVisibility(View.GONE);
                selectorImage.setSelected(adapter.selectedItems.contains(item));
            } else {
                if (mediaSet.getId() != -14) {
                    addFlagText.setVisibility(MediaItemUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
                } else {
                    addFlagText.setVisibility(View.GONE);
                }
            }
            if (getItemViewType() == 0) {
                setBackgroundState(true);
            } else {
                setBackgroundState(false);
            }
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        /**
         * The item LocateManager points at gets the locate background in any layout; other rows
         * get the grid border or plain background tag. The tag must be set before applyTheme,
         * which turns it into a drawable through interpretTag.
         */
        public void setBackgroundState(boolean isGrid) {
            if (LocateManager.getInstance().isLocateItem(item)) {
                itemView.setTag("locateBackground");
            } else {
                itemView.setTag(isGrid ? "gridItemBackground" : "itemBackground");
            }
            ThemeManager.getInstance().applyTheme(itemView, this);
        }


        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                ShareUtils.tintCheckBox(theme, tag, view);
                return true;
            } else if ("gridItemBackground".equals(tag)) {
                // Grid rows get a rounded rectangle of 8 dp radius with a faint 1 dp stroke, dark
                // on light themes and light on dark ones.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtil.dp2px(activity, 8f));
                drawable.setStroke(DensityUtil.dp2px(activity, 1f), theme.isLightTheme() ? 0x1A000000 : 0x0DFFFFFF);
                view.setBackground(drawable);
                return true;
            } else if ("ripple".equals(tag)) {
                // Transparent normal state with the theme's pressed color.
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                return true;
            } else if ("locateBackground".equals(tag)) {
                // A faint tint for the located row, plus the pressed color.
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, theme.getPressedColor()));
                return true;
            } else {
                return false;
            }
        }

        /**
         * In select mode a click toggles the item in both selectedItems and the PlayQueue, then
         * refreshes the ticks and the host's title. Otherwise the more button opens the item menu
         * with a copy of the list, and a row click ends any locate highlight, records a tag for
         * set and item on the player, and plays the item within a copy of the whole list.
         */
        @Override
        public void onClick(View view) {
            if (adapter.selectMode) {
                if (selectorImage.isSelected()) {
                    selectorImage.setSelected(false);
                    adapter.selectedItems.remove(item);
                    PlayQueue.getInstance().removeItem(item);

                } else {
                    selectorImage.setSelected(true);
                    adapter.selectedItems.add(item);
                    PlayQueue.getInstance().addItem(item);
                }
                adapter.notifySelectionChanged();
                return;
            }
            if (view == moreButton) {
                MediaItemMenuDialog
                        .newInstance(mediaSet, item, adapter.copyItems())
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                LocateManager.getInstance().cancelLocate();
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(mediaSet, item));
                VideoPlayHelper.playVideoItem(activity, adapter.copyItems(), item);
            }

        }

        /**
         * Ignored in select mode by returning false. Otherwise the pressed item is queued and the
         * queue marked active, so a later loadData keeps it and a selector-mode onDataLoaded adds
         * it to the selection; sets with positive ids open the playlist edit screen, others
         * VideoEditActivity. Interstitials are blocked and true is returned so no click follows.
         */
        @Override
        public boolean onLongClick(View view) {
            if (adapter.selectMode) {
                return false;
            }
            PlayQueue.getInstance().addItem(item);
            PlayQueue.getInstance().setActive(true);
            if (mediaSet.getId() > 0) {
                VideoPlayListSeconderyEditActivity.start(activity, mediaSet);
            } else {
                VideoEditActivity.launch(activity, mediaSet);
            }
            AdManager.setInterstitialBlocked(true);
            return true;
        }


    }

    /**
     * First entry of the recent list from the last load, or null when the history is empty; read
     * by LastPlayedHolder.
     */
    private MediaItem currentItem = null;
    /**
     * Recently played videos, replaced by each loadData and read by the row holders for accent
     * marking.
     */
    private List recentItems = new ArrayList();
    /**
     * Replaced by updateLayoutManager on each style or orientation change; non-grid styles use a
     * single span.
     */
    private GridLayoutManager layoutManager;
    public VideoListAdapter adapter;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private MusicRecyclerView recyclerView;
    /**
     * Read from the arguments in initViews; null before that.
     */
    private MediaSet mediaSet;
    private EmptyViewHelper emptyView;
    /**
     * Converts between adapter and data positions and decides ad rows; created disabled in
     * initViews.
     */
    private NativeAdManager nativeAdAdapter;
    /**
     * Size of the hidden set (-14) at its last load; stays 0 for other sets.
     */
    private int privateCount;



    /**
     * Screens on which the fast scroller is enabled.
     */
    private boolean isMainLikeActivity() {
        return activity instanceof MainActivity || activity instanceof FolderVideoActivity || activity instanceof VideoPlayListSeconderyActivity || activity instanceof VideoEditActivity || activity instanceof ActivityVideoHistory;
    }

    /**
     * isSelectorMode reads the "selector_state" argument set here, so the fragment needs these
     * arguments.
     */
    public static VideoListFragment newInstance(MediaSet mediaSet, boolean selectorState) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        bundle.putBoolean("selector_state", selectorState);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without a set argument, falls back to MediaSetUtil.createSongsSet with -1.
     */
    private MediaSet getMediaSetArgument() {
        Bundle arguments = getArguments();
        MediaSet mediaSet = arguments != null ? arguments.getParcelable("set") : null;
        if (mediaSet == null) {
            return MediaSetUtil.createSongsSet(activity, -1);
        } else {
            return mediaSet;
        }
    }

    /**
     * Swipe-to-refresh only on the folder, playlist and main screens and never in selector mode;
     * onFastTouchEnd restores the swipe layout to this value.
     */
    private boolean canRefresh() {
        return ((activity instanceof FolderVideoActivity || activity instanceof VideoPlayListSeconderyActivity || activity instanceof MainActivity) && !isSelectorMode());
    }


    private boolean isSelectorMode() {
        return getArguments().getBoolean("selector_state");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void reloadData() {
        super.reloadData();
    }

    /**
     * Carries both lists from loadData to onDataLoaded.
     */
    private class LoadResult {
        List items;
        List recentItems;
    }


    /**
     * Picks the hidden videos for set -14 and a media library query for any other set, records the
     * hidden count, and loads the recently played videos into both the result and the field. An
     * inactive PlayQueue is emptied so old selections are not restored; an active queue, set by a
     * long press, survives the load.
     */
    @Override
    protected Object loadData(Object param) {

        LoadResult result = new LoadResult();
        // Set id -14 holds the private (hidden) videos
        result.items = mediaSet.getId() == -14 ? HiddenMediaUtil.getHiddenVideos(true) : MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, mediaSet, true);
        if (mediaSet.getId() == -14) {
            privateCount = result.items.size();
        }
        result.recentItems = recentItems = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, new MediaSet(-2), false);
        if (!PlayQueue.getInstance().isActive()) {
            PlayQueue.getInstance().clearItems();
        }
        return result;
    }

    /**
     * mediaSet is read before the empty view texts and header rules depend on it, the display
     * style is applied before the adapter is attached, and the first load starts only once the
     * adapter is in place.
     */
    @Override
    protected void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Registers this fragment for LocateManager selection changes.
        LocateManager.getInstance().setSelectionListener(this);
        swipeRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        if (canRefresh()) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        mediaSet = getMediaSetArgument();
        nativeAdAdapter = new NativeAdManager(activity, true);
        nativeAdAdapter.setEnabled(false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setFastScrollEnabled(isMainLikeActivity());
        swipeRefreshLayout.setScrollTarget(recyclerView);
        recyclerView.setOnFastTouchListener(this);
        // A manual drag ends any active locate, so the highlight does not stay while the user
        // scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && LocateManager.getInstance().isLocating()) {
                    LocateManager.getInstance().cancelLocate();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setImageVisible(true);
        emptyView.setEmptyIcon(R.drawable.history_empty);
        // Sets with positive ids get an add-videos button that opens the add screen for this set.
        if (mediaSet.getId() > 0) {
            emptyView.setEmptyText(((BaseActivity) activity).getString(R.string.no_video_in_play_list));
            emptyView.setButtonVisible(true);
            emptyView.setButtonText(((BaseActivity) activity).getString(R.string.add_videos));
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityAddVideoToPlayList.start2(activity, mediaSet);
                }
            });
        }

        // The empty text depends on the set: hidden videos, recent history, or the general text.
        if (mediaSet.getId() == -14) {
            emptyView.setEmptyText(((BaseActivity) activity).getString(R.string.no_video_file_tips_private));
        } else if(mediaSet.getId() == -2){
            emptyView.setEmptyText(((BaseActivity) activity).getString(R.string.no_recent_history_tips));
        } else {
            emptyView.setEmptyText(((BaseActivity) activity).getString(R.string.no_video_file_tips_main));
        }

        adapter = new VideoListAdapter(layoutInflater);
        updateLayoutManager(VideoPreferences.getInstance().getVideoDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        reloadData();
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Builds a new GridLayoutManager for the style and carries the first visible position over, so
     * switching style or rotating keeps about the same rows on screen; does nothing before the
     * RecyclerView exists. Style 0 is the multi-column grid, any other style one column.
     */
    public void updateLayoutManager(int style, Configuration configuration) {
        if (recyclerView != null) {
            int position = RecyclerView.NO_POSITION;
            if (layoutManager != null) {
                position = layoutManager.findFirstVisibleItemPosition();
            }
            if (style == 0) {
                // Grid uses 2 columns on phones in portrait and 5 on tablets or in landscape.
                this.layoutManager = new GridLayoutManager(activity, !ScreenUtils.isTablet(activity) && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ? 2 : 5);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header rows span the whole grid width
                        int itemViewType = adapter.getItemViewType(position);
                        // E.g. with 5 spans, header rows take all 5 and each video takes 1.
                        return itemViewType != 6 && itemViewType != 7 ? 1 : layoutManager.getSpanCount();
                    }
                });
            } else {
                this.layoutManager = new GridLayoutManager(activity, 1);
            }
            // The adapter must exist here, so initViews creates it before the first call.
            adapter.setViewType(style);
            // NO_POSITION when there was no earlier manager or nothing was visible, and then no
            // scroll is requested.
            if (position != RecyclerView.NO_POSITION) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }


    /**
     * Stops the refresh spinner, works out how many header rows precede the data and hands that
     * offset to nativeAdAdapter, fills the adapter, restores queued selections in selector mode,
     * toggles the empty view, and then scrolls according to the host screen.
     */
    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            // A header row is shown for the main list, in selector mode and on playlist screens
            int offset = mediaSet.getId() != -1 && !isSelectorMode() && !isPlaylistContext() ? 0 : 1;
            LoadResult loadResult = (LoadResult) result;
            // The main list shows the newest recently played video below its count header, when
            // the settings show recent plays on the home page.
            currentItem = loadResult.recentItems.isEmpty() ? null : (MediaItem) loadResult.recentItems.get(0);
            // Only the main list outside selector mode and folder or playlist screens, with the
            // home preference on and a recent entry, shows the card; the offset then becomes 2.
            adapter.hasLastPlayed = currentItem != null && mediaSet.getId() == -1 && !isSelectorMode()
                    && !isPlaylistContext() && VideoPreferences.getInstance().isShowRecentOnHome();
            if (adapter.hasLastPlayed) {
                offset = 2;
            }
            // Select mode is set before the items so the selection starts empty, and queued items
            // are added only afterwards.
            adapter.setSelectMode(this.isSelectorMode());
            adapter.setItems(loadResult.items);
            if (isSelectorMode() && !PlayQueue.getInstance().isItemsEmpty()) {
                adapter.getSelectedItems().addAll(PlayQueue.getInstance().getItems());
            }
            // Counts adapter rows, so it is checked after setItems.
            if (adapter.getItemCount() > 0) {
                emptyView.hideEmpty();
            } else {
                emptyView.showEmpty();
            }
            nativeAdAdapter.setOffset(offset);


            // Edit screens refresh their title or select-all state, close themselves when the set
            // has no videos left, and in selector mode scroll to the locate position, clamped to
            // at least 0, or to the first queued item's index.
            if (activity instanceof VideoEditActivity) {
               adapter.notifySelectionChanged();
                if (adapter.copyItems().size() == 0) {
                    ((VideoEditActivity) activity).finish();
                    return;
                }
                if (isSelectorMode() && !PlayQueue.getInstance().isItemsEmpty()) {
                    if (LocateManager.getInstance().isLocating()) {
                        scrollTargetPosition = Math.max(0, LocateManager.getInstance().getLocatePosition());
                    } else {
                        scrollTargetPosition = adapter.copyItems().indexOf(PlayQueue.getInstance().getItems().get(0));
                    }
                    layoutManager.scrollToPosition(scrollTargetPosition);

                }
            } else if (activity instanceof VideoPlayListSeconderyEditActivity) {
                // Same as the video edit screen, but without the locate case.
                adapter.notifySelectionChanged();
                if (adapter.copyItems().size() == 0) {
                    ((VideoPlayListSeconderyEditActivity) activity).finish();
                    return;
                }

                if (isSelectorMode() && !PlayQueue.getInstance().isItemsEmpty()) {
                    scrollTargetPosition = adapter.copyItems().indexOf(PlayQueue.getInstance().getItems().get(0));
                    layoutManager.scrollToPosition(scrollTargetPosition);
                }
            } else if(activity instanceof FolderVideoActivity && LocateManager.getInstance().isLocating()) {
                // -1 means nothing to locate; otherwise the +1 skips the count header shown on
                // folder screens.
                int locatePosition = LocateManager.getInstance().getLocatePosition();
                if (locatePosition == -1) {
                    return;
                }
                layoutManager.scrollToPosition(locatePosition + 1);
            }
            else {

                // Other screens scroll to the playing item only when the setting is on, and never
                // to a hidden item.
                if (!VideoPreferences.getInstance().isScrollLastMedia()) {
                    return;
                }
                MediaItem item = PlayerController.getInstance().getCurrentItem();
                if (item.isHidden()) return;
                int currentPosition;
                // If the player's current item has id -1 or show 0 (removed from the lists), the
                // newest history entry is used as the scroll target instead. The +1 skips the
                // header row. When the item is not in the list, indexOf gives -1 and the scroll
                // lands on position 0.
                if(!loadResult.recentItems.isEmpty() && (item.getId() == -1 || item.getShow() == 0)) {
                    currentPosition = loadResult.items.indexOf(loadResult.recentItems.get(0));
                } else {
                    currentPosition = loadResult.items.indexOf(PlayerController.getInstance().getCurrentItem());
                }
                layoutManager.scrollToPosition(currentPosition + 1);

            }
        }
    }

    /**
     * While the fast-scroll thumb is dragged, the swipe layout is stopped from intercepting
     * touches and disabled, so the drag cannot start a refresh; onFastTouchEnd undoes both.
     */
    @Override
    public void onFastTouchStart() {
        swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onFastTouchEnd() {
        swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
        swipeRefreshLayout.setEnabled(canRefresh());
    }

    /**
     * Folder and playlist screens always get the count header and never the last-played card.
     */
    public boolean isPlaylistContext() {
        return activity instanceof FolderVideoActivity || activity instanceof VideoPlayListSeconderyActivity;
    }

    /**
     * The left floating button is attached to this list with this fragment passed along and shows
     * the add icon; onClick handles main_float_button.
     */
    @Override
    public void updateFloatButton(CustomFloatingActionButton left, RecyclerLocationView right) {
        super.updateFloatButton(left, right);
        if (left != null) {
            left.attachToRecyclerView(recyclerView, this);
            left.setImageResource(R.drawable.ic_add);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_float_button) {
            ActivityAddVideoToPlayList.start2(activity, mediaSet);
        }
    }

    /**
     * Other orientation values are ignored; the rebuild keeps the style from preferences and the
     * first visible row.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateLayoutManager(VideoPreferences.getInstance().getVideoDisplayStyle(), newConfig);
        }
    }


    /**
     * Refreshes ads and releases LocateManager before the view goes away.
     */
    @Override
    public void onDestroyView() {
        nativeAdAdapter.refreshAds();
        LocateManager.getInstance().release();
        super.onDestroyView();
    }

    /**
     * Reloads only when the event reports a real change.
     */
    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        if (event.isQueueChanged()) {
            reloadData();
        }
    }

    /**
     * Copies the new state into every equal item in the list in place, so the next bind of those
     * rows shows it; no redraw is requested here.
     */
    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent event) {
        MediaItem item = event.getMediaItem();
        List items = this.adapter.items;
        if (item != null && items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                MediaItem next = (MediaItem) it.next();
                if (item.equals(next)) {
                    next.updateFrom(item);
                }
            }
        }
    }

    /**
     * A subtitle change leads to the same delayed scan as a swipe refresh.
     */
    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        onRefresh();
    }

    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent event) {
        // Only layout changes for videos apply to this list.
        if (event.getMediaType() == MediaItem.TYPE_VIDEO) {
            updateLayoutManager(event.getDisplayStyle(), ((BaseActivity) activity).getResources().getConfiguration());
        }

    }

    /**
     * Screens with swipe disabled ignore the event; otherwise the spinner is shown before the scan
     * starts.
     */
    @Subscribe
    public void clickToRefresh(RefreshEvent event) {
        if (this.swipeRefreshLayout.isEnabled()) {
            this.swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Rebinds every row on return, so progress, marks and preferences read during binding are
     * current.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row so each holder re-applies the theme; initViews calls this only after
     * creating the adapter.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before select mode has ever been on. Clears the selection and the PlayQueue,
     * refills both with all items when asked, then updates the ticks and the host screen.
     */
    public void selectAll(boolean isSelectAll) {
        if (adapter.selectedItems != null) {
            adapter.selectedItems.clear();
            PlayQueue.getInstance().clearItems();
            if (isSelectAll) {
                adapter.selectedItems.addAll(adapter.copyItems());
                PlayQueue.getInstance().addItems(adapter.copyItems());
            }
            adapter.notifySelectionChanged();
        }
    }

    /**
     * Waits 500 ms, then starts a media scan unless one is already running; the spinner stops in
     * onDataLoaded.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppSettings.getInstance().isScanning()) {
                    MediaScanner.getInstance().startScan();
                }
            }
        }, 500L);
    }

    /**
     * Posted to the RecyclerView so it runs on its thread after any pending layout; the position
     * is shifted for ad rows, and the payload makes the background refresh run before the full
     * rebind.
     */
    @Override
    public void onItemStateChanged(int position, boolean visible) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
               adapter.notifyItemChanged(nativeAdAdapter.adjustForAds(position), new PayloadUpdateEvent());
            }
        });
    }

    /**
     * Hidden-set count from the last load, read by the host; 0 for other sets.
     */
    public int getPrivateCount() {
        return privateCount;
    }

}
