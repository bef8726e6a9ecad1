/*
 * Shows the songs of one media set in a scrolling list, with the set's numeric id choosing most
 * behaviour: which header and empty-state button appear, whether rows can be dragged, whether a
 * special or select view sits above the songs, and which floating button is offered. loadData
 * queries the items into a LoadResult, and onDataLoaded casts it back and hands it to the inner
 * adapter, the header, the index bar and the empty view. Rows and data indexes are kept apart by
 * the NativeAdManager offset, so positions passed between the adapter, the location view and the
 * item list go through its conversion methods. Bus events move the highlighted playing row or
 * reload the list.
 */
package app.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.IconResources;
import app.bus.Subscribe;
import app.dialog2.MediaItemDialog;
import app.drawable.MediaSetUtil;
import app.drawable.NativeAdManager;
import widget.EmptyViewHelper;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import app.hidden.HiddenMediaUtil;
import image.ImageLoader;
import data.MediaLibrary;
import app.order.OrderSaver;
import app.player.AudioController;
import app.player.common.AppSettings;
import sort.SortHelper;
import app.theme.Theme;
import app.theme.ThemeManager;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;
import util.ColorUtil;
import util.DensityUtil;
import util.PlayQueueState;
import app.player.common.TimeFormatter;
import util.ToastUtil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectView;
import com.prisario.music.view.SpecialView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled in initViews from the fragment arguments; almost every branch in this class tests its
     * id, so it must be set before any view or adapter is built.
     */
    public MediaSet mediaSet;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private PlayQueueState headerView;
    private RecyclerIndexHelper indexHelper;
    private EmptyViewHelper emptyView;
    /**
     * Created disabled; the adapter still routes every position conversion and row count through
     * it, and the extra views shift rows by setting its offset to 1.
     */
    private NativeAdManager sectionHelper;
    /**
     * Set when a song change arrives while the fragment is not resumed, so onResume can
     * re-highlight the current item.
     */
    private boolean needUpdate;
    private RecyclerLocationView locationView;
    /**
     * Only the id -14 path of loadData assigns it, so for other sets it stays 0 or keeps an
     * earlier value.
     */
    private int musicCount;
    private SpecialView specialView;
    private SelectView selectView;

    /**
     * Stores the set under the key "set", the same key loadMediaSet reads back.
     */
    public static MusicListFragment newInstance(MediaSet set) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the adapter's own list, not a copy, so the header always sees the current order
     * after drags or reloads.
     */
    @SuppressWarnings("unchecked")
    private List<MediaItem> getHeaderItems() {
        return adapter.items;
    }

    @SuppressWarnings("unchecked")
    private List<MediaItem> getSelectItems() {
        return adapter.items;
    }

    /**
     * Falls back to createSongsSet(activity, 0) when there are no arguments or no "set" entry, so
     * mediaSet is never null after initViews.
     */
    private MediaSet loadMediaSet() {
        Bundle bundle = getArguments();
        MediaSet set = bundle != null ? bundle.getParcelable("set") : null;
        if (set == null)
            set = MediaSetUtil.createSongsSet(activity, 0);
        return set;
    }

    /**
     * selectedPosition is an adapter position, so the location view points at the same row the
     * adapter highlights.
     */
    public void updateLocation() {
        if (locationView != null) {
            locationView.attachTo(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void detachLocation() {
        if (locationView != null)
            locationView.detachFrom(recyclerView);
    }

    public int getMusicCount() {
        return musicCount;
    }

    /**
     * sortTitle starts true and is cleared for ids -11, -2 and any id of 0 or more; for example,
     * id 5 passes false to queryItems, while id -1 keeps true.
     */
    @Override
    protected LoadResult loadData(Object param) {
        boolean sortTitle = true;
        LoadResult result = new LoadResult();
        List<MediaItem> items;
        // 查询隐形音乐
        if (mediaSet.getId() == -14) {
            items = HiddenMediaUtil.getHiddenMusic(true);
            musicCount = items.size();
            // SortHelper.get may return null; the hidden items then stay in the order the query
            // gave them.
            SortHelper orderStore = SortHelper.get(0, -14);
            if (orderStore != null) {
                orderStore.sort(items);
            }
        } else {
            if (mediaSet.getId() == -11 || mediaSet.getId() == -2 || mediaSet.getId() >= 0)
                sortTitle = false;
            items = MediaLibrary.queryItems(0, mediaSet, sortTitle);
        }
        // count always equals the list size here; onDataLoaded copies it into mediaSet and the
        // header.
        result.count = items.size();
        result.items = items;
        // Only set -4 gets extraItems, read by its name (the artist). Only ids above 1 sync the
        // playlist.
        if (mediaSet.getId() == -4) {
            result.extraItems = MediaLibrary.queryExtraItems(0, mediaSet.getName(), true);
        } else if (mediaSet.getId() > 1) {
            MediaLibrary.syncPlaylist(mediaSet);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    /**
     * Order matters: mediaSet is loaded first because the header, adapter and index setup all read
     * its id, the adapter must exist before updateLocation reads its selectedPosition, and
     * reloadData runs last once every view can take the result.
     */
    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        mediaSet = loadMediaSet();
        // header播放队列
        headerView = new PlayQueueState((BaseActivity) activity, view.findViewById(R.id.header_playlist_content), mediaSet);
        // A lambda rather than the list itself, so the header reads whatever list the adapter
        // holds at the time, including one replaced by a later reload.
        headerView.setItemsProvider(() -> getHeaderItems());
        // The header playlist is shown only for ids above 0, -6, -3, -2 and -11.
        if (mediaSet.getId() > 0 || mediaSet.getId() == -6 || mediaSet.getId() == -3 || mediaSet.getId() == -2 || mediaSet.getId() == -11)
            headerView.setShown(true);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setFastScrollEnabled(mediaSet.getId() == -14);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Negative ids use stable ids; getItemId then returns the row position as the id.
        adapter.setHasStableIds(mediaSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        sectionHelper = new NativeAdManager(activity, false);
        sectionHelper.setEnabled(false);
        // 空列表
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyIcon(R.drawable.vector_no_music);
        // Only ids above 0, -1 and -3 get an empty-state button; -1 and -3 relabel it and open the
        // scan screen, while positive ids open song selection for this set.
        if (mediaSet.getId() > 0 || mediaSet.getId() == -1 || mediaSet.getId() == -3) {
            if (mediaSet.getId() == -1 || mediaSet.getId() == -3) {
                emptyView.setButtonVisible(true);
                emptyView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
            }
            emptyView.setButtonVisible(true);
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaSet.getId() == -1 || mediaSet.getId() == -3)
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    else
                        ActivityMusicSelect.start(activity, mediaSet);
                }
            });
        }
        // 字母索引表
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexHelper(recyclerView, indexBar);
        locationView = ((BaseActivity) activity).findViewById(R.id.recyclerview_location);

        updateLocation();
        // Positive ids get drag reordering, and canDrag accepts every row; these ids never create
        // a special or select view, so no extra row sits above the songs.
        if (mediaSet.getId() > 0) {
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragFilter() {
                @Override
                public boolean canDrag(int position) {
                    return true;
                }
            }));
            helper.attachToRecyclerView(recyclerView);
        } else if (mediaSet.getId() == -4) {
            specialView = new SpecialView((BaseActivity) activity);
            indexHelper.setMode(1);
        } else if (mediaSet.getId() == -1) {
            selectView = new SelectView((BaseActivity) activity, mediaSet);
            indexHelper.setMode(1);
            selectView.setItemsProvider(() -> getSelectItems());
            // The select view lives outside the adapter's themed rows, so it is themed here once
            // with this fragment as the tag interpreter.
            ThemeManager.getInstance().applyTheme(selectView.getView(), this);
        }
        reloadData();
    }

    /**
     * Handles only the "horizontalButton" tag, drawing a round background with a 50dp radius whose
     * fill depends on whether the theme is light; any other tag is left to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("horizontalButton".equals(tag)) {
            int buttonColor = theme.isLightTheme() ? 218103808 : 234881023;
            int radius = DensityUtil.dp2px(view.getContext(), 50f);
            view.setBackground(ColorUtil.createRoundDrawable(buttonColor, theme.getAccentColor(), radius));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void onDataLoaded(Object param, Object loaded) {
        LoadResult result = (LoadResult) loaded;
        adapter.setData(result.items);
        mediaSet.setCount(result.count);
        headerView.updateCount(result.count);
        // The index helper receives the very list the adapter now holds.
        indexHelper.setData(mediaSet, adapter.items);
        // Offset 1 reserves adapter row 0 for the special or select view, which getItemViewType
        // reports as type 1.
        if (specialView != null) {
            specialView.setItems(result.extraItems);
            sectionHelper.setOffset(1);
        }
        if (selectView != null) {
            selectView.updateCount(result.count);
            sectionHelper.setOffset(1);
        }
        // After the offset, which maps the playing item to its row.
        adapter.setPlayingItem(AudioController.getInstance().getCurrentItem());

        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    public void updateFloatButton(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.updateFloatButton(fab, locationView);
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }
        if (fab != null) {
            // float button type; -1 means no button
            int floatType = 1;
            if (mediaSet.getId() == -5) {
                floatType = TextUtils.isEmpty(mediaSet.getLabel()) ? -5 : -4;
            } else if (mediaSet.getId() == -4) {
                floatType = -4;
            } else if (mediaSet.getId() == -8) {
                floatType = -8;
            } else if (mediaSet.getId() == -6) {
                floatType = -6;
            } else if (mediaSet.getId() != -3 && mediaSet.getId() != -2 && mediaSet.getId() != -11 && mediaSet.getId() < 1) {
                floatType = -1;
            }

            // Set -14 skips the settings check entirely: the button is bound to the list with an
            // add icon and this fragment as its click target.
            if (mediaSet.getId() == -14) {
                fab.attachToRecyclerView(recyclerView, this);
                fab.setImageResource(R.drawable.ic_add);
                return;
            }

            // The button is cleared when settings hide this type or the type is -1; otherwise it
            // is tied to the list and this set.
            if (!AppSettings.getInstance().isFloatButtonShown(floatType) || floatType == -1) {
                fab.updateForSet(null, null);
            } else {
                fab.updateForSet(recyclerView, mediaSet);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_float_button) {
            ActivityMusicSelect.start(activity, mediaSet);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sectionHelper.refreshAds();
        if (locationView != null) {
            locationView.detachFrom(recyclerView);
        }
        indexHelper.release();
        detachLocation();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (mediaSet.getId() == -2 || mediaSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
            }
        }
        if (isResumed()) {
            adapter.setPlayingItem(event.getItem());
        } else {
            needUpdate = true;
        }
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        if(event.isQueueChanged() && event.affectsSet(mediaSet.getId())){
            reloadData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (needUpdate) {
            adapter.setPlayingItem(AudioController.getInstance().getCurrentItem());
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.primaryColor = theme.getPrimaryColor();
            adapter.titleColor = theme.getTitleTextColor();
            adapter.artistColor = theme.getItemTextExtraColor();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a raw List of MediaItem; adapter positions include any offset or ad rows, and
     * sectionHelper converts them to and from data indexes.
     */
    private class MusicAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private List items;
        private LayoutInflater inflater;
        /**
         * Adapter position of the playing row, or -1 when none is highlighted; setData resets it.
         */
        private int selectedPosition = -1;
        public int primaryColor;
        public int titleColor;
        public int artistColor;
        private OrderSaver orderSaver;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            orderSaver = new OrderSaver();
        }

        /**
         * Ignores moves with a null list or either position outside 0 to getItemCount()-1; the
         * highlight follows the swap, so with row 2 selected, moving 2 to 3 selects 3, and moving
         * 3 to 2 also selects 3.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items == null
                    || fromPosition <= -1 || fromPosition >= getItemCount()
                    || toPosition <= -1 || toPosition >= getItemCount()) {
                return;
            }
            if (selectedPosition == fromPosition) {
                selectedPosition = toPosition;
            } else if (selectedPosition == toPosition) {
                selectedPosition = fromPosition;
            }
            Collections.swap(items, fromPosition, toPosition);
            // The saver gets a copy, so later swaps on the live list do not change what was handed
            // over.
            List<MediaItem> newItems = new ArrayList<>(items);
            orderSaver.save(newItems, mediaSet.getId());
        }

        public int getDataSize() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemCount() {
            return sectionHelper.toAdapterPosition(getDataSize());
        }

        @Override
        public long getItemId(int position) {
            // Positive ids fall back to the default, which gives no stable id.
            return mediaSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (sectionHelper.isBeforeOffset(position)) {
                return specialView != null || selectView != null ? 1 : 2;
            }
            if (sectionHelper.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        /**
         * Clears the highlight because old positions no longer match the new list; onDataLoaded
         * sets the playing row again afterwards.
         */
        public void setData(List items) {
            this.items = items;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Rebinds only the old and new rows; for example moving from 4 to 7 redraws row 4 as plain
         * and row 7 as playing. The boolean payloads reach the default payload bind, which calls
         * the two-argument bind, so each row rebinds fully.
         */
        void setSelectedPosition(int position) {
            if (selectedPosition == position)
                return;
            int oldPosition = selectedPosition;
            selectedPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount())
                notifyItemChanged(oldPosition, false);
            if (position >= 0 && position < getItemCount())
                notifyItemChanged(position, true);
        }

        /**
         * indexOf compares by equals and gives -1 when the item is absent or the list is empty;
         * adjustForAds turns the data index into an adapter position before highlighting.
         */
        void setPlayingItem(MediaItem item) {
            int position = -1;
            if (items != null && !items.isEmpty()) {
                position = items.indexOf(item);
            }
            position = sectionHelper.adjustForAds(position);
            setSelectedPosition(position);
            // The location view is only moved while it is attached to this list, not to another
            // fragment's.
            if (locationView != null
                    && recyclerView.equals(locationView.getRecyclerView())) {
                locationView.setPosition(position);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is themed first, so extra-view and ad rows get the current theme before
            // the early returns.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (sectionHelper.isBeforeOffset(position)) {
                return;
            }

            if (holder.getItemViewType() == 5000) {
                ((NativeAdManager.NativeAdViewHolder) holder).applyTheme(ThemeManager.getInstance().getCurrentTheme());
                return;
            }

            // Converts the adapter position back to a data index before reading the list.
            MediaItem item = (MediaItem) items.get(sectionHelper.toDataPosition(position));
            MusicHolder musicHolder = (MusicHolder) holder;
            musicHolder.bind(item, position == selectedPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both type-1 cases reuse one existing view instance: the select view for set -1,
            // otherwise the special view.
            if (viewType == 1 && mediaSet != null && mediaSet.getId() == -1) {
                return new ExtraHolder(selectView.getView());
            }
            if (viewType == 1) {
                return new ExtraHolder(specialView.getView());
            }
            if (viewType == 5000) {
                return new NativeAdManager.NativeAdViewHolder(sectionHelper.createAdContainer(R.layout.layout_music_native_banner_item));
            }
            return new MusicHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }
    }

    /**
     * Long-press editing is offered only for negative ids; the drag callbacks dim the row while it
     * is held.
     */
    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        PlayStateView playStateView;
        MediaItem item;

        MusicHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            durationText = view.findViewById(R.id.music_item_duration);
            playStateView = view.findViewById(R.id.music_item_state);

            itemView.setOnClickListener(this);
            if (mediaSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores full opacity when the
            // drag ends.
            itemView.setAlpha(0.6f);
        }

        /**
         * The second line shows the artist for set -4 and the album for every other set.
         */
        public void bind(MediaItem item, boolean activated) {
            this.item = item;

            ImageLoader.load(albumImage, item, IconResources.getListIcon(-1));
            titleText.setText(item.getTitle());
            artistText.setText(mediaSet.getId() == -4 ? item.getArtist() : item.getAlbum());

            durationText.setText(TimeFormatter.formatDuration(item.getDuration()));
            updatePlayState(activated);
        }

        /**
         * A playing row shows the play-state view in place of the duration; other rows show the
         * duration.
         */
        public void updatePlayState(boolean activated) {
            if (activated) {
                titleText.setTextColor(adapter.titleColor);
                artistText.setTextColor(adapter.artistColor);
                playStateView.setVisibility(true);
                durationText.setVisibility(View.GONE);
            } else {
                titleText.setTextColor(adapter.titleColor);
                artistText.setTextColor(adapter.artistColor);
                playStateView.setVisibility(false);
                durationText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                MediaItemDialog dialog = MediaItemDialog.newInstance(item, mediaSet);
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // Passes a copy so later drags or reloads do not change the list already handed to
                // the controller.
                List<MediaItem> list = new ArrayList<>(adapter.items);
                if (AppSettings.getInstance().isAutoOpenPlayer()) {
                    AudioController.getInstance().playFromSet(mediaSet, list, item, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    AudioController.getInstance().playFromSet(mediaSet, list, item, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mediaSet.getCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return false;
            }
            ActivityEdit.start(activity, mediaSet, item);
            return true;
        }
    }

    /**
     * Carries loadData output to onDataLoaded; extraItems is filled only for set -4.
     */
    private class LoadResult {
        int count;
        List items;
        List extraItems;
    }

    /**
     * Wraps the special or select view unchanged; onBindViewHolder returns before binding any row
     * above the offset.
     */
    private class ExtraHolder extends RecyclerView.ViewHolder {

        ExtraHolder(View itemView) {
            super(itemView);
        }
    }

}
