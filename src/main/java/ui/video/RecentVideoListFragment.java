/*
 * Lists recently played videos grouped by date. loadData takes the date groups from MediaLibrary
 * and flattens every group's items into allMediaItems, the list that row clicks hand to playback
 * and to the item menu. onDataLoaded receives the group list that loadData returned, gives it to
 * the adapter, and shows or hides the empty view. The adapter lays the groups out in one position
 * space in which each group takes a header row followed by its item rows. A QueueChangedEvent that
 * reports a queue change triggers a reload.
 */
package ui.video;

import androidx.core.math.MathUtils;
import app.bus.Subscribe;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;
import app.player.PlayerController;
import event.QueueChangedEvent;
import util.DateUtil;
import app.drawable.MediaSetUtil;
import base.MediaItemMenuDialog;

import data.MediaLibrary;
import util.ListUtil;
import image.ImageLoader;
import image.ImageRequest;
import widget.EmptyViewHelper;
import model.DateGroup;
import app.theme.ThemeManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.fastscroll.SectionedAdapter;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class RecentVideoListFragment extends BaseFragment {
    private MusicRecyclerView recyclerView;
    private RecentVideoAdapter adapter;
    private EmptyViewHelper emptyLayout;

    /**
     * Raw list of MediaItem, rebuilt on each load, holding the same items in the same order as the
     * adapter's item rows but without headers; view holders read it at click time.
     */
    private List allMediaItems = new ArrayList();

    public static RecentVideoListFragment newInstance() {
        return new RecentVideoListFragment();
    }


    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        // Other queue events are ignored.
        if (event.isQueueChanged()) {
            reloadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected Object loadData(Object param) {
        List dateGroups = MediaLibrary.getRecentPlayGroups();
        // Cleared before refilling so repeated loads do not duplicate entries.
        allMediaItems.clear();
        for (int i = 0; i < ListUtil.size(dateGroups); i++) {
            DateGroup dateGroup = (DateGroup) dateGroups.get(i);
            allMediaItems.addAll(dateGroup.getItems());
        }
        // The groups, not the flat list, are returned because the adapter needs them to build
        // header rows.
        return dateGroups;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentVideoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setFastScrollEnabled(true);

        // The empty state is inflated from the ViewStub and shown in place of the list when there
        // is nothing to display.
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyIcon(R.drawable.vector_no_video);
        emptyLayout.setEmptyText(((BaseActivity)activity).getString(R.string.no_recent_history_tips));

        // Called last: onDataLoaded needs both the adapter and the empty view to exist.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List data = (List) result;
        adapter.setItems(data);
        if (!ListUtil.isEmpty(data)) {
            emptyLayout.hideEmpty();
        } else {
            emptyLayout.showEmpty();
        }
    }


    /**
     * 最近播放列表adapter
     */
    class RecentVideoAdapter extends RecyclerView.Adapter implements SectionedAdapter {

        /**
         * List of DateGroup, replaced as a whole by setItems; getItemCount goes through
         * ListUtil.size, while onBindViewHolder calls items.size() directly.
         */
        private List items;

        @Override
        public int getSectionHeaderHeight(RecyclerView parent, int sectionIndex) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View view = null;
            if(sectionIndex == 0){
                view = ((BaseActivity)activity).getLayoutInflater().inflate(R.layout.item_recent_video_header, null);
            }else{
                view = ((BaseActivity)activity).getLayoutInflater().inflate(R.layout.item_recent_video_layout, null);
            }

            view.measure(widthSpec, heightSpec);
            return view.getMeasuredHeight();
        }

        /**
         * Sums getCount over all groups, giving the number of item rows without headers.
         */
        public int countMediaItems() {
            int count = 0;
            for (int i = 0; i < ListUtil.size(items); i++) {
                count += ((DateGroup) items.get(i)).getCount();
            }
            return count;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One header per group plus every item, so groups of 3 and 2 items give 2 + 5 = 7
            // rows.
            return ListUtil.size(items) + countMediaItems();
        }

        @Override
        public int getItemViewType(int position) {
            // Walks the groups, advancing past a header and then past that group's items. With
            // groups of 3 and 2, position 4 misses group 1 (count goes to 1, then 4; 4 < 4 fails),
            // then matches group 2's header, so the type is 0. Positions 1 to 3 and 5 to 6 stop as
            // items with type 1. Type 0 means header and 1 means item, matching
            // onCreateViewHolder; a position past the last row also yields 1.
            int count = 0;
            int type = 1;
            for (DateGroup dateGroup : (List<DateGroup>) items) {
                // The post-increment compares against the header's position first and then counts
                // that header row.
                if (position == count++) {
                    type = 0;
                    break;
                }
                count += dateGroup.getCount();
                if (position < count) {
                    break;
                }
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Repeats the getItemViewType walk to find the row's group and, for item rows, the
            // item itself. With groups of 3 and 2, position 6 skips group 1, passes group 2's
            // header at 4, and count reaches 7; 6 < 7 selects index 6 - (7 - 2) = 1, the second
            // item of group 2.
            int count = 0;
            DateGroup parentDateGroup = null;
            MediaItem item = null;
            for (int i = 0; i < items.size(); i++) {
                parentDateGroup = (DateGroup) items.get(i);
                if (position == count++) { // 如果是title
                    break;
                }
                count += parentDateGroup.getCount();
                if (position < count) { // 如果是Item
                    // count - getCount is the position of this group's first item row, so the
                    // difference is the index within the group.
                    item = parentDateGroup.getItem(position - (count - parentDateGroup.getCount()));
                    break;
                }
                // no group holds this position yet
                parentDateGroup = null;
            }
            // The holder's class decides what gets bound; if the walk found no matching row, the
            // holder is left as it was.
            if (holder instanceof SectionHeaderViewHolder) {
                if (parentDateGroup != null) {
                    SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                    sectionHeaderViewHolder.bindHeader(parentDateGroup);
                }
            } else if (holder instanceof MediaItemViewHolder) {
                if (item != null) {
                    MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) holder;
                    mediaItemViewHolder.bind(parentDateGroup, item, position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            RecyclerView.ViewHolder holder;
            // viewType 0 is a header and anything else an item, matching the values
            // getItemViewType returns.
            if (viewType == 0) {
                view = inflater.inflate(R.layout.item_recent_video_header, parent, false);
                holder = new SectionHeaderViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.item_recent_video_layout, parent, false);
                holder = new MediaItemViewHolder(view);
            }
            return holder;
        }

    }


    /**
     * 列表ItemViewHolder
     */
    class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView sizeView;
        private TextView timeView;
        private TextView dateView;
        private ImageView frameView;
        private ImageView moreButton;
        private ProgressBar progressBar;
        private MediaItem mediaItem;
        /**
         * Both are set by bind and read by onClick, so a click always acts on the item bound last.
         */
        private int position;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            moreButton = itemView.findViewById(R.id.image_more);

            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // The theme is applied once, when the holder is created; rebinding does not reapply
            // it.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        public void bind(DateGroup parentGroup, MediaItem item, int position) {
            this.mediaItem = item;
            this.position = position;

            // The emptiness check is on the title, but the text shown comes from getDisplayName.
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(mediaItem));
            timeView.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(mediaItem.getDuration()));
            sizeView.setText(mediaItem.getSize() > 0 ? TimeFormatter.formatSize(mediaItem.getSize()) : getString(R.string.text_unknown));


            if (mediaItem.getDate() <= 0) {
                dateView.setText(getString(R.string.text_unknown));
            } else {
                boolean isThisYear = MediaItemUtils.isThisYear(mediaItem.getDate());
                // Dates in the current year omit the year; others show it in full.
                String date = DateUtil.format(mediaItem.getDate(), isThisYear ? "MM-dd" : "yyyy-MM-dd");
                dateView.setText(date);
            }

            // The bar is hidden when the duration or saved position is not positive, or when
            // resume status is turned off.
            if ((mediaItem.getDuration() <= 0 || mediaItem.getPlayPosition() <= 0) || !VideoPreferences.getInstance().isResumeStatusOpen()) {
                progressBar.setVisibility(View.GONE);
            } else {
                int playPosition = mediaItem.getPlayPosition();
                progressBar.setVisibility(View.VISIBLE);
                // Integer percentage clamped to 0..100: position 45000 with duration 180000 gives
                // 25, and a position past the duration still gives 100.
                int percent = MathUtils.clamp(playPosition * 100 / mediaItem.getDuration(), 0, 100);
                progressBar.setProgress(percent);
            }

            ImageLoader.load(frameView, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
        }

        @Override
        public void onClick(View v) {
            // The more button opens the item menu with the recent-play set, this item and the full
            // flattened list; any other click on the row starts playback instead.
            if (v == moreButton) {
                MediaItemMenuDialog.newInstance(MediaSetUtil.createRecentPlaySet(activity, 1), mediaItem, allMediaItems)
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // The player tag is set before playback starts, from the same recent-play set that
                // the menu uses.
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(MediaSetUtil.createRecentPlaySet(activity, 1), mediaItem));
                VideoPlayHelper.playVideoItem(activity, allMediaItems, mediaItem);
            }
        }
    }


    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public SectionHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            ThemeManager.getInstance().applyTheme(view);
        }

        public void bindHeader(DateGroup group) {
            // Checks run in order: today, yesterday, a formatted date when DateUtil can format it,
            // and otherwise the raw date value as is.
            if(DateUtil.isToday(group.getDate())){
                titleView.setText(R.string.today);
            }else{
                if(DateUtil.isYesterday(group.getDate())){
                    titleView.setText(R.string.yesterday);
                }else{
                    if(DateUtil.canFormat(activity, group.getDate())){
                        String dateString = DateUtil.format(activity, group.getDate());
                        titleView.setText(dateString);
                    }else{
                        titleView.setText(group.getDate());
                    }
                }
            }
        }
    }
}
