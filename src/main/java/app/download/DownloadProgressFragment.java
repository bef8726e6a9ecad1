/*
 * Lists downloaded videos vertically, with playback, a per-item menu and a multi-select mode that
 * other screens share through events. Select mode is tracked by waitingDownload and driven by
 * SelectModeEvent. The chosen items live in the DownloadSelection singleton, which calls back
 * onSelectedCountChanged so the fragment can publish whether everything is selected. A user
 * SelectAllEvent selects or clears all items, and each VideoViewHolder reads waitingDownload,
 * allSelected and the selection set when it binds. RefreshEvent and changed-queue events reload
 * the list, and a reload that comes back empty during selection ends select mode.
 */
package app.download;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;
import app.player.AudioController;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;

import download.DownloadSelection;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import base.MediaItemMenuDialog;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import image.ImageLoader;
import image.ImageRequest;

import util.ListUtil;
import util.ToastUtil;

import java.util.List;

import app.download.DownloadDataProvider;

import app.event.RefreshEvent;
import event.SelectAllEvent;
import event.SelectModeEvent;

public class DownloadProgressFragment extends BaseFragment implements DownloadSelection.SelectionListener {

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private List mediaList;
    private View emptyView;
    /**
     * True while select mode is on. Rows then show checkboxes instead of the more button, and taps
     * toggle selection instead of playing.
     */
    private boolean waitingDownload;
    /**
     * Whether every listed item is selected. When true, bind marks every row as selected
     * regardless of the selection set.
     */
    private boolean allSelected;

    public static DownloadProgressFragment newInstance() {
        return new DownloadProgressFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_progress_layout;
    }

    @Override
    protected Object loadData(Object param) {
        return DownloadDataProvider.getInstance();
    }

    @Override
    public void onSelectedCountChanged(int selectedSize) {
        // True only when the selection covers the whole list and is not empty. With 3 items and 3
        // selected it is true; with 0 items and 0 selected it stays false. The result is broadcast
        // so the select-all control can follow it.
        allSelected = ListUtil.size(mediaList) == selectedSize && selectedSize > 0;
        AudioController.getInstance().postCustomEvent(SelectAllEvent.create(allSelected, 1,false));
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VideoListAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.emptyView);
        // Registers for selection-count callbacks before the first load, so the select-all state
        // is kept current from the start.
        DownloadSelection.getInstance().addListener(this);
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        mediaList = (List) result;
        if (ListUtil.isEmpty(mediaList)) {
            emptyView.setVisibility(View.VISIBLE);
            // If the list empties while in select mode, the mode is ended:
            // onSelectedCountChanged(0) resets the select-all state, and a mode-off event is
            // posted for other listeners.
            if (waitingDownload) {
                waitingDownload = false;
                onSelectedCountChanged(0);
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(false, 1));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The list is passed to the adapter in both branches, so an empty result also clears the
        // rows.
        adapter.setItems(mediaList);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof RefreshEvent) {
            reloadData();
        } else if (event instanceof SelectModeEvent) {
            SelectModeEvent modeEvent = (SelectModeEvent) event;
            // Only events of type 1 concern this list; all others are ignored.
            if (modeEvent.getType() != 1) return;
            // Asking for select mode with nothing to select shows a toast and leaves the current
            // mode unchanged.
            if (ListUtil.isEmpty(mediaList) && modeEvent.isSelectMode()) {
                ToastUtil.show(activity, R.string.video_download_no_video);
                return;
            }
            waitingDownload = modeEvent.isSelectMode();
            // Leaving select mode drops any chosen items, so they do not come back the next time
            // it is entered.
            if (!waitingDownload) {
                DownloadSelection.getInstance().clear();
            }
            // The adapter may not exist yet if the event arrives before initViews; rows then pick
            // up the flag when they are first bound.
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        } else if (event instanceof SelectAllEvent) {
            SelectAllEvent selectAllEvent = (SelectAllEvent) event;
            if (selectAllEvent.getType() != 1) return;
            // Acts only on user-initiated select-all changes, and only when they differ from the
            // current state, so a matching event does no work.
            if (selectAllEvent.isFromUser()) {
                if (allSelected != selectAllEvent.isSelectAll()) {
                    allSelected = selectAllEvent.isSelectAll();
                    if (allSelected) {
                        DownloadSelection.getInstance().selectAll(mediaList);
                    } else {
                        DownloadSelection.getInstance().clear();
                    }
                    // Rebinds every row so each checkbox shows the new state.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        if (event.isQueueChanged()) {
            reloadData();
        }
    }

    public class VideoListAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private List items;

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_video_list_item_list, parent, false);
            return new VideoViewHolder(view);
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            holder.bind((MediaItem) items.get(position));
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeTagListener {

        private MediaItem item;
        TextView nameView;
        TextView dateView;
        TextView durationView;
        TextView sizeView;
        ImageView frameView;
        ProgressBar progressBar;
        ImageView moreButton;
        ImageView selectorView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            durationView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            selectorView = itemView.findViewById(R.id.image_video_selector);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
            selectorView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        public void bind(MediaItem item) {
            this.item = item;
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(item));
            durationView.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(item.getDuration()));
            dateView.setText(item.getDate() > 0 ? TimeFormatter.formatDate(item.getDate()) : getString(R.string.text_unknown));

            // The bar appears only when the duration is known, a play position is saved and resume
            // is on in preferences. The value is a percentage: position 30000 of duration 120000
            // gives 30000*100/120000 = 25.
            if (item.getDuration() > 0 && item.getPlayPosition() > 0 && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int size = item.getPlayPosition();
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(size * 100 / item.getDuration());
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // In select mode the checkbox replaces the more button; outside it, the reverse.
            selectorView.setVisibility(waitingDownload ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(waitingDownload ? View.GONE : View.VISIBLE);
            // allSelected overrides the per-item check, so select-all shows on every row, even
            // rows not yet in the selection set.
            selectorView.setSelected(allSelected ? true : DownloadSelection.getInstance().getSelectedVideos().contains(item));
            ImageLoader.load(frameView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
        }

        @Override
        public void onClick(View v) {
            // The more button opens the item menu for the download set, with the whole list as
            // context; clicks on the row and the checkbox fall to the else branch.
            if (v.getId() == R.id.image_more) {
                MediaItemMenuDialog.newInstance(MediaSetUtil.createDownloadSet(activity), item, mediaList).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                if (!waitingDownload) {
                    PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(MediaSetUtil.createDownloadSet(activity), item));
                    VideoPlayHelper.playVideoItem(activity, mediaList, item);
                } else {
                    // The checkbox's own selected state decides whether this tap selects or
                    // unselects, which keeps the view and DownloadSelection in step.
                    if (selectorView.isSelected()) {
                        selectorView.setSelected(false);
                        DownloadSelection.getInstance().unselect(item);
                    } else {
                        selectorView.setSelected(true);
                        DownloadSelection.getInstance().select(item);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Outside select mode, a long press selects this row and posts the event that turns
            // select mode on. In select mode it does nothing, but returning true still consumes
            // the press, so no click follows.
            if (!waitingDownload) {
                selectorView.setSelected(true);
                DownloadSelection.getInstance().select(item);
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(true, 1));
            }
            return true;
        }

        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            // Only the videoCheckBox tag is styled here, through the shared checkbox tint; false
            // leaves every other tag to the default handling.
            if ("videoCheckBox".equals(tag)) {
                ShareUtils.tintCheckBox(theme, tag, view);
                return true;
            }
            return false;
        }
    }
}
