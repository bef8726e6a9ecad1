/*
 * Shows the videos of one media set in a list and, when a second set is also given, lets the user
 * tick videos into the shared selection held by MediaCacheManager; without both sets a tap opens
 * MP3 conversion of that video instead. loadData queries the videos of set and of playlistSet and
 * keeps the difference as selectableItems. onDataLoaded stores the full list and the excluded
 * videos, then filterItems and showItems push the matches for the current keyword into
 * MediaAdapter. Row taps and the select-all icon change MediaCacheManager, then updateSelectState
 * recomputes the select-all icon and posts the queue size. SelectCountEvent keeps other instances
 * in step, and QueueChangedEvent reloads both lists.
 */
package ui.video;

import app.bus.Subscribe;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;
import app.player.common.MediaItemUtils;
import util.PathUtil;
import app.player.common.TimeFormatter;
import app.video.dialog.VideoSortMenuDialog;

import cache.MediaCacheManager;

import com.prisario.ffmpegtrimlib.convertmp3.ActivityConvertToMp3;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import image.ImageLoader;
import image.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.MediaLibrary;

import event.QueueChangedEvent;

import adapter.BaseRecyclerAdapter;

import res.DrawableLoader;

import selection.QueueSizeEvent;
import selection.SelectCountEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DateUtil;
import util.ListUtil;
import util.SelectorUtil;
import util.ViewUtils;

import widget.EmptyViewHelper;

/**
 * Handles clicks on the select-all and sort icons; initViews attaches those listeners only when
 * both sets were passed.
 */
public class MediaSelectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the list now shown, which is either sourceItems or filteredItems, plus the keyword
     * that rows highlight in their titles.
     */
    private class MediaAdapter extends BaseRecyclerAdapter {
        private String keyword;
        private String emptyText;
        private List items;
        private LayoutInflater inflater;

        public MediaAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            emptyText = getString(R.string.text_unknown);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an id follows the list order rather than the video.
            return position;
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
            return new MediaViewHolder(inflater.inflate(R.layout.layout_select_media_video_list, viewGroup, false));
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((MediaViewHolder) holder).bind((MediaItem) items.get(position), emptyText);
        }

        public String getKeyword() {
            return keyword;
        }

        /**
         * Stores the given list reference rather than a copy and redraws every row; callers pass
         * an empty keyword to turn highlighting off.
         */
        public void setItems(List items, String keyword) {
            this.items = items;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one video row and turns a tap on the row into either a selection toggle or an MP3
     * conversion.
     */
    private class MediaViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView dateView;
        TextView durationView;
        ImageView checkBox;
        ImageView frameView;
        private MediaItem item;

        public MediaViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            durationView = itemView.findViewById(R.id.tv_video_time);
            checkBox = view.findViewById(R.id.image_video_selector);
            frameView = itemView.findViewById(R.id.image_video_frame);
            itemView.setOnClickListener(this);

        }

        public void bind(MediaItem mediaItem, String emptyText) {
            this.item = mediaItem;
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? emptyText : MediaItemUtils.getDisplayName(mediaItem));
            // An empty title shows the unknown text; otherwise the display name is shown, with the
            // keyword highlighted in the theme accent colour while a search is active.
            if (TextUtils.isEmpty(mediaItem.getTitle())) {
                nameView.setText(emptyText);
            } else if (!TextUtils.isEmpty(adapter.getKeyword())) {
                nameView.setText(ShareUtils.highlight(MediaItemUtils.getDisplayName(mediaItem), adapter.getKeyword(), ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
            } else {
                nameView.setText(MediaItemUtils.getDisplayName(mediaItem));
            }
            // A zero or negative duration is shown as unknown, and the date below is handled the
            // same way.
            if (mediaItem.getDuration() <= 0) {
                durationView.setText(getString(R.string.text_unknown));
            } else {
                durationView.setText(TimeFormatter.formatDuration(mediaItem.getDuration()));
            }
            if (mediaItem.getDate() <= 0) {
                dateView.setText(getString(R.string.text_unknown));
            } else {
                boolean isThisYear = MediaItemUtils.isThisYear(mediaItem.getDate());
                // Dates from the current year leave out the year: a date this year shows as MM-dd,
                // an older one as yyyy-MM-dd.
                dateView.setText(DateUtil.format(mediaItem.getDate(), isThisYear ? "MM-dd" : "yyyy-MM-dd"));
            }
            // Without a playlist set there is nothing to select into, so the checkbox is hidden;
            // videos already in playlistSet (selectedItems) get a disabled box, and the others are
            // ticked when MediaCacheManager already holds them.
            if (playlistSet == null) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(mediaItem)) {
                    checkBox.setEnabled(false);
                } else {
                    checkBox.setEnabled(true);
                    checkBox.setSelected(MediaCacheManager.getInstance().getSelectedItems().contains(mediaItem));
                }
            }
            ImageLoader.load(frameView, new ImageRequest(mediaItem)
                    .setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
            // Applies the current theme to the row, passing this fragment, whose interpretTag
            // styles the videoCheckBox and sortIcon tags.
            ThemeManager.getInstance().applyTheme(itemView, MediaSelectFragment.this);
        }

        @Override
        public void onClick(View v) {
            // With either set missing the list is not in selection mode, so a tap opens the MP3
            // converter for this video, with an output path made unique in the output directory
            // using the _MP3.mp3 suffix.
            if (set == null || playlistSet == null) {
                String outputPath = PathUtil.getUniquePath(PathUtil.getOutputDir() + PathUtil.getFileName(item.getPath(), false), "_MP3.mp3");
                ActivityConvertToMp3.openVideoToMp3((BaseActivity) activity, item.getPath(), outputPath, item.getDuration(), 1000);
                return;
            }
            // A disabled box marks a video already in playlistSet, so a tap on it does nothing.
            if (!checkBox.isEnabled()) {
                return;
            }
            // The box and the queue entry are flipped together so the row and MediaCacheManager
            // agree.
            if (checkBox.isSelected()) {
                checkBox.setSelected(false);
                MediaCacheManager.getInstance().remove(item);
            } else {
                checkBox.setSelected(true);
                MediaCacheManager.getInstance().add(item);
            }
            // Recomputes the select-all icon, then notifies other instances; syncSelectChange
            // ignores events whose set id matches its own, which includes this instance.
            updateSelectState();
            app.bus.EventBus.getInstance().post(new SelectCountEvent(set.getId()));
        }
    }

    /**
     * Carries both loaded lists from loadData to onDataLoaded.
     */
    private class LoadResult {
        List allItems;
        List playlistItems;
    }

    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyHelper;
    /**
     * The set whose videos are listed; together with playlistSet, both being non-null turns on
     * selection mode.
     */
    private MediaSet set;
    /**
     * Videos of this set are still listed but cannot be selected.
     */
    private MediaSet playlistSet;
    private MediaAdapter adapter;
    /**
     * Full result of the last load; filterItems always filters from this list.
     */
    private List sourceItems = new ArrayList();
    /**
     * Reused buffer for keyword matches, cleared on every filter call.
     */
    private List filteredItems = new ArrayList();
    private String keyword = "";
    private LinearLayout selectLayout;
    private ImageView sortImage;
    private ImageView selectAllImage;
    private View rootView;
    private List queueItems = new ArrayList();
    /**
     * Videos already in playlistSet, refilled on each load; rows use it to disable their checkbox.
     */
    private final ArrayList selectedItems = new ArrayList();
    /**
     * Videos of set minus those in playlistSet; select-all and the select-all icon work on this
     * list, not on the filtered view.
     */
    private List selectableItems = new ArrayList();

    /**
     * initViews reads these keys back; the keyword may be null, and filterItems treats null like
     * an empty keyword.
     */
    public static MediaSelectFragment newInstance(MediaSet mediaSet, MediaSet playlistSet, String keyword) {
        MediaSelectFragment fragment = new MediaSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        bundle.putParcelable("playlistset", playlistSet);
        bundle.putString("editString", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    @Override
    protected Object loadData(Object input) {
        LoadResult loadResult = new LoadResult();
        // The set is queried as is only when its id is zero or negative and not -14; a null set or
        // any other id falls back to new MediaSet(-1). For example, id -3 is queried directly,
        // while id 5 queries MediaSet(-1).
        loadResult.allItems = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, set != null && set.getId() <= 0 && set.getId() != -14 ? set : new MediaSet(-1), true);
        // Playlist videos are queried only for a non-null playlistSet whose id is not -14;
        // otherwise the list is empty and nothing is excluded.
        loadResult.playlistItems = playlistSet != null && playlistSet.getId() != -14 ? MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, playlistSet, false) : new ArrayList();
        // selectableItems is assigned here, while both lists go back through LoadResult for
        // onDataLoaded to store.
        selectableItems = excludeItems(loadResult.allItems, loadResult.playlistItems);
        return loadResult;
    }

    /**
     * Returns items itself when excluded is empty. Otherwise it builds a new list, in the same
     * order, of the items not equal to any item in excluded. Example: items [A, B, C] and excluded
     * [B] give [A, C].
     */
    private List excludeItems(List items, List excluded) {
        if (ListUtil.isEmpty(excluded)) {
            return items;
        }
        // A map keyed by item gives one hash lookup per item, so matching relies on MediaItem
        // equality and hashing.
        Map excludedMap = new HashMap();
        List remaining = new ArrayList();
        for (MediaItem mediaItem : (List<MediaItem>) excluded) {
            excludedMap.put(mediaItem, mediaItem);
        }
        for (MediaItem mediaItem : (List<MediaItem>) items) {
            if (excludedMap.get(mediaItem) == null) {
                remaining.add(mediaItem);
            }
        }
        return remaining;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without arguments both sets stay null, so the fragment runs in conversion mode with the
        // select bar hidden.
        if (getArguments() != null) {
            this.set = getArguments().getParcelable("set");
            this.playlistSet = getArguments().getParcelable("playlistset");
            this.keyword = getArguments().getString("editString");
        }
        this.queueItems = MediaCacheManager.getInstance().getSelectedItems();
        this.rootView = rootView;
        this.selectLayout = rootView.findViewById(R.id.layout_select);
        this.sortImage = rootView.findViewById(R.id.sort_image);

        this.selectAllImage = rootView.findViewById(R.id.selected_all_image);
        // Selection mode needs both sets; otherwise the select bar is hidden and its icons get no
        // click listener.
        if (this.set == null || this.playlistSet == null) {
            this.selectLayout.setVisibility(View.GONE);
        } else {
            selectAllImage.setOnClickListener(this);
            sortImage.setOnClickListener(this);
        }
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setFastScrollEnabled(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        this.adapter = new MediaAdapter(inflater);
        this.recyclerView.setAdapter(this.adapter);
        this.emptyHelper = new EmptyViewHelper(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        this.emptyHelper.setEmptyText(((BaseActivity) this.activity).getString(R.string.no_video_file_tips_main));
        this.emptyHelper.setImageVisible(true);
        this.emptyHelper.setEmptyIcon(R.drawable.history_empty);
        // Called only after the adapter and empty helper exist, which showItems needs in order to
        // display results.
        reloadData();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Builds a two-state image: the selected state shows the accent-tinted background with the
        // check mark layered on top, and the normal state shows the empty box, gray in night
        // themes.
        if ("videoCheckBox".equals(tag)) {
            boolean isNight = ThemeManager.getInstance().getCurrentTheme().isNightTheme();
            Drawable drawable = DrawableLoader.getDrawable(view.getContext(), isNight ? R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
            Drawable checkedDrawable = DrawableLoader.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (checkedDrawable != null) {
                // The drawable is wrapped so that DrawableCompat can apply the accent tint list.
                checkedDrawable = DrawableCompat.wrap(checkedDrawable);
                DrawableCompat.setTintList(checkedDrawable,
                        ColorStateList.valueOf(theme.getAccentColor()));
            }
            Drawable checkDrawable = DrawableLoader.getDrawable(view.getContext(), R.drawable.vector_checked);
            LayerDrawable selectedDrawable = new LayerDrawable(new Drawable[]{checkedDrawable, checkDrawable});
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so the selected entry is
            // added before the normal one.
            stateListDrawable.addState(SelectorUtil.STATE_SELECTED, selectedDrawable);
            stateListDrawable.addState(SelectorUtil.STATE_NORMAL, drawable);
            ((ImageView) view).setImageDrawable(stateListDrawable);
            return true;
        }
        if ("sortIcon".equals(tag)) {
            ImageView imageView = (ImageView) view;
            // The sort icon is gray in night themes and white otherwise; a pressed-colour
            // background is added only when the icon has a click listener, which initViews sets
            // only in selection mode.
            ViewUtils.setImageTint(imageView, theme.isNightTheme() ? 0xff666666 : 0xffffffff);
            if (view.hasOnClickListeners()) {
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            }
            return true;
        }
        // Returning true marks the tag as handled; any other tag goes to the base class.
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void onDataLoaded(Object input, Object result) {
        // Replaces the source list and the excluded videos, then reapplies the stored keyword so
        // that a search typed before loading finished still filters the new list.
        LoadResult loadResult = (LoadResult) result;
        this.sourceItems = loadResult.allItems;
        this.selectedItems.clear();
        this.selectedItems.addAll(loadResult.playlistItems);
        filterItems(this.keyword);
        // Select-all is disabled when the set has no videos or every one of them is already in
        // playlistSet.
        this.selectAllImage.setEnabled(ListUtil.size(this.selectableItems) > 0);
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the shown list is empty, including when the keyword matches nothing.
        if (adapter.getDataCount() == 0) {
            return;
        }
        // Select-all acts on every selectable video, not just those matching the keyword.
        if (v.getId() == R.id.selected_all_image) {
            // 全选
            List videoItems = selectableItems;
            if (ListUtil.isEmpty(videoItems)) {
                return;
            }
            boolean isSelected = selectAllImage.isSelected();
            // Deselecting removes only this set's selectable videos from the queue; videos queued
            // from other sets stay.
            if (isSelected) {
                selectAllImage.setSelected(false);
                // 全不选
                removeFromQueue(videoItems);
            } else {
                // Removing before addAll keeps an already queued video from being added a second
                // time. Example: with selectable [A, B] and queue [A, X], the tap leaves X, A and
                // B queued.
                selectAllImage.setSelected(true);
                // 全选
                removeFromQueue(videoItems);
                MediaCacheManager.getInstance().addAll(videoItems);
            }
            // 全选 全不选 更新状态
            updateSelectState();
            // Redraws the rows so that each checkbox picks up the new queue state.
            adapter.notifyDataSetChanged();
            app.bus.EventBus.getInstance().post(new SelectCountEvent(set.getId()));
        } else if (v.getId() == R.id.sort_image) {
            // 排序
            new VideoSortMenuDialog((BaseActivity) activity).show(v);
        }
    }

    /**
     * Any queue change reloads both lists, which also rebuilds selectableItems.
     */
    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        reloadData();
    }

    /**
     * 主题背景变更
     *
     * @param theme
     */
    @Override
    public void onThemeChanged(Theme theme) {
        // Reapplies the theme to the whole view tree, with this fragment handling its own tags.
        ThemeManager.getInstance().applyTheme(rootView, this);
    }

    /**
     * 更新选择状态
     */
    private void updateSelectState() {
        // Counts the queued videos that are in selectableItems through a map keyed by item, then
        // posts the size of the whole queue, which includes videos from other sets.
        List queuedItems = new ArrayList(MediaCacheManager.getInstance().getSelectedItems());
        List selectable = selectableItems;
        // 累计已选数量
        int selectCount = 0;
        Map selectableMap = new HashMap();
        for (MediaItem mediaItem : (List<MediaItem>) selectable) {
            selectableMap.put(mediaItem, mediaItem);
        }
        for (MediaItem mediaItem : (List<MediaItem>) queuedItems) {
            if (selectableMap.get(mediaItem) != null) {
                selectCount += 1;
            }
        }
        // 判定当前条目是否全部选择了
        if (selectCount > 0 && selectCount == ListUtil.size(selectable)) {
            // Example: selectable [A, B, C] with queue [A, B, C, X] gives 3 of 3, so the icon is
            // selected; queue [A, B] gives 2 of 3, so it is not. An empty selectable list never
            // shows as selected.
            this.selectAllImage.setSelected(true);
        } else {
            this.selectAllImage.setSelected(false);
        }
        // 通知队列发生变化
        app.bus.EventBus.getInstance().post(new QueueSizeEvent(MediaCacheManager.getInstance().getSelectedItems().size()));
    }

    /**
     * 移除已有的选项
     *
     * @param items
     */
    private void removeFromQueue(List items) {
        // For each given item, looks up the equal object held in the queue and removes that
        // object; items not in the queue are skipped.
        Map<MediaItem, MediaItem> queuedMap = new HashMap();
        for (MediaItem mediaItem : (List<MediaItem>) MediaCacheManager.getInstance().getSelectedItems()) {
            queuedMap.put(mediaItem, mediaItem);
        }
        for (MediaItem mediaItem : (List<MediaItem>) items) {
            MediaItem queuedItem = queuedMap.get(mediaItem);
            if (queuedItem != null) {
                MediaCacheManager.getInstance().remove(queuedItem);
            }
        }
    }

    /**
     * The instance that posted the event has already refreshed itself, so only instances with a
     * different set id refresh here.
     */
    @Subscribe
    public void syncSelectChange(SelectCountEvent selectCountEvent) {
        // 所有选择器，不相同时
        if (selectCountEvent.getSetId() != set.getId()) {
            // 更新状态
            updateSelectState();
            // The adapter is null until initViews runs.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches titles as case-insensitive substrings, and a null title never matches. Example: the
     * keyword Cat matches the title my cat clip. The keyword is stored so that onDataLoaded can
     * reuse it.
     */
    public void filterItems(String keyword) {
        this.keyword = keyword;
        this.filteredItems.clear();
        // An empty or null keyword shows the full source list with highlighting off.
        if (!TextUtils.isEmpty(keyword)) {
            for (MediaItem mediaItem : (List<MediaItem>) sourceItems) {
                if (mediaItem.getTitle() != null && mediaItem.getTitle().toLowerCase().contains(this.keyword.toLowerCase())) {
                    filteredItems.add(mediaItem);
                }
            }
            // filteredItems is passed by reference, so the adapter shows this buffer until the
            // next filter call clears and refills it.
            showItems(filteredItems, this.keyword);
        } else {
            // 显示全部
            showItems(sourceItems, "");
        }
    }

    /**
     * Does nothing before initViews creates the adapter. The keyword stored by filterItems is
     * reapplied in onDataLoaded. This method also refreshes the select-all icon and queue size.
     */
    public void showItems(List items, String keyword) {
        if (this.adapter != null) {
            this.adapter.setItems(items, keyword);
            if (adapter.getItemCount() > 0) {
                emptyHelper.hideEmpty();
            } else {
                emptyHelper.showEmpty();
            }
            // Runs after the list is swapped so that the select-all icon and the posted queue size
            // match the current queue.
            updateSelectState();
        }
    }
}
