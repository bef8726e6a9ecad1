/*
 * Shows recent watch history as a horizontal list split into groups and opens the full history
 * screen when its title is tapped. initViews gives both delegates the same displayItems list
 * before calling reloadData, so onDataLoaded only has to clear and refill that list and pass it to
 * the adapter. A WatchHistoryChangedEvent triggers another reloadData, which rebuilds the groups
 * from scratch.
 */
package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MultiTypeAdapter;
import app.history.ScaleHistoryDelegate;
import app.history.WatchHistoryDelegate;
import event.WatchHistoryChangedEvent;
import history.WatchHistoryDataProvider;
import watch.WatchHistoryGroup;
import app.theme.Theme;
import util.ColorUtil;
import util.ListUtil;
import util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.video.activity.ActivityWatchHistory;
import com.prisario.video.entity.WatchItem;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryFragment extends BaseFragment implements View.OnClickListener {
    private MultiTypeAdapter adapter;
    private TextView emptyText;
    private List loadedItems;
    /**
     * Shared with both delegates; it is cleared and refilled in place and never replaced.
     */
    private List displayItems = new ArrayList();
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_watch_history;
    }

    @Override
    protected Object loadData(Object param) {
        return WatchHistoryDataProvider.loadWatchItems(true);
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        view.findViewById(R.id.watch_title_parent).setOnClickListener(this);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Horizontal, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new MultiTypeAdapter((BaseActivity) this.activity, null);
        ScaleHistoryDelegate scaleHistoryDelegate = new ScaleHistoryDelegate();
        // Both delegates get this same reference, so later changes to the list reach them without
        // another setItems.
        scaleHistoryDelegate.setItems(this.displayItems);
        WatchHistoryDelegate watchHistoryDelegate = new WatchHistoryDelegate();
        watchHistoryDelegate.setItems(this.displayItems);
        this.adapter.addDelegate(scaleHistoryDelegate);
        this.adapter.addDelegate(watchHistoryDelegate);
        this.recyclerView.setAdapter(this.adapter);
        this.emptyText = (TextView) view.findViewById(R.id.empty_text);
        reloadData();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only listImageIcon is handled: ImageViews are tinted by theme brightness, and clickable
        // ones get a pressed background. The tag counts as handled even for other view types.
        if (!"listImageIcon".equals(tag)) {
            return super.interpretTag(theme, tag, view);
        }
        if (view instanceof ImageView) {
            ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? -7888967 : -2130706433);
            if (view.hasOnClickListeners()) {
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            }
        }
        return true;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        this.loadedItems = (List) result;
        if (ListUtil.isEmpty(this.loadedItems)) {
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
        // Clearing in place keeps the list that the delegates hold.
        this.displayItems.clear();
        ArrayList firstItems = new ArrayList();
        ArrayList restItems = new ArrayList();
        // The first three items form the first group, the rest the second
        for (int i = 0; i < this.loadedItems.size(); i++) {
            if (i < 3) {
                firstItems.add((WatchItem) this.loadedItems.get(i));
            } else {
                restItems.add((WatchItem) this.loadedItems.get(i));
            }
        }
        // Empty groups are skipped, so 5 items give groups of 3 and 2, 2 items give a single
        // group, and no items give no groups.
        if (!ListUtil.isEmpty(firstItems)) {
            WatchHistoryGroup firstGroup = new WatchHistoryGroup();
            firstGroup.setItems(firstItems);
            this.displayItems.add(firstGroup);
        }
        if (!ListUtil.isEmpty(restItems)) {
            WatchHistoryGroup secondGroup = new WatchHistoryGroup();
            secondGroup.setItems(restItems);
            this.displayItems.add(secondGroup);
        }
        this.adapter.setGroups(this.displayItems);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.watch_title_parent) {
            AndroidUtil.start(this.activity, ActivityWatchHistory.class);
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        // Any change to watch history reloads and regroups the whole list.
        if (event instanceof WatchHistoryChangedEvent) {
            reloadData();
        }
    }
}
