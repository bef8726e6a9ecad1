/*
 * Shows one media set as a screen with a collapsing header above a child track list. initViews
 * reads the set from the fragment arguments, binds the views and registers for app-bar offset
 * changes, then calls setupContent. setupContent themes the toolbar, loads the header artwork,
 * starts a reload and installs a MusicListFragment for the same set. loadData refreshes the set's
 * count and label, and onDataLoaded uses the count to decide whether the header may be expanded.
 * Rename and queue-change events keep the shared mediaSet and the titles current, and scrolling
 * fades the header and toggles the toolbar title.
 */
package app.main;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import data.MediaLibrary;
import app.player.common.ToolbarUtils;
import event.MediaSetRenamedEvent;
import app.ui.menu.MediaSetPopupMenu;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.drawable.MediaSetUtil;
import app.bus.Subscribe;
import event.QueueChangedEvent;
import app.artwork.IconResources;
import app.appbar.DragBehaviorUtils;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtils;
import image.ImageLoader;
import dialog.DialogUtil;

import java.util.List;

public class PlaylistFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {
    /**
     * Shared by loading, event handlers, menus and the child list, and changed in place: loadData
     * sets its count and label, and rename events set its name.
     */
    private MediaSet mediaSet;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private View headerView;
    private ImageView headerAlbum;
    private boolean lightTheme;
    private TextView headerTitle;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Reads toolbar, collapsingToolbar and headerAlbum, so it must run after initViews has bound
     * them, as the last step of initViews does.
     */
    private void setupContent() {
        toolbar.setTitleTextAppearance(activity, R.style.AppToolbarTitle);
        collapsingToolbar.setCollapsedTitleTextColor(ThemeManager.getInstance().getCurrentTheme().getTitleTextColor());
        collapsingToolbar.setExpandedTitleColor(ThemeManager.getInstance().getCurrentTheme().getTitleTextColor());
        ImageLoader.load(headerAlbum, mediaSet, IconResources.getPlaylistIcon(mediaSet.getId()));
        toolbar.setTag("ignore");
        toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
        ThemeManager.getInstance().applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme(), null, "toolbar");
        reloadData();

        // The child list can only be attached while the fragment is hosted
        if (getHost() == null) {
            return;
        }
        FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
        // replace with a fixed tag keeps a single MusicListFragment in the container if this runs
        // again; commitAllowingStateLoss does not throw when state is already saved, but that
        // transaction may then be lost on restore.
        childTransaction.replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(mediaSet), MusicListFragment.class.getName());
        childTransaction.commitAllowingStateLoss();
    }

    /**
     * The set is stored under the key "set", which getMediaSetArgument reads back.
     */
    public static PlaylistFragment newInstance(MediaSet set) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to MediaSetUtil.createSongsSet(activity, 0) when there are no arguments or no
     * "set" entry, so later code never sees a null mediaSet.
     */
    private MediaSet getMediaSetArgument() {
        Bundle bundle = getArguments();
        MediaSet set = bundle != null ? bundle.getParcelable("set") : null;
        if (null == set) {
            set = MediaSetUtil.createSongsSet(activity, 0);
        }
        return set;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_music;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        mediaSet = getMediaSetArgument();
        lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        headerTitle = root.findViewById(R.id.header_title);
        headerView = root.findViewById(R.id.header);
        headerAlbum = root.findViewById(R.id.header_album);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.autoSizeTitle(toolbar);
        coordinatorLayout = root.findViewById(R.id.coordinator_layout);
        collapsingToolbar = root.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        // Registers this fragment so onOffsetChanged fades the header and switches the title as
        // the bar scrolls.
        appBarLayout.addOnOffsetChangedListener(this);
        setupContent();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged "imageBackgroundColor" get a 16dp rounded background in the theme's item
        // image color; returning true marks the tag as handled, and every other tag goes to the
        // base class.
        if ("imageBackgroundColor".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dp2px(activity, 16));
            drawable.setColor(theme.getItemImageBackgroundColor());
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected Object loadData(Object o) {
        // The number of items returned becomes the set's count, which onDataLoaded then uses to
        // enable or disable the header.
        List pathWrapperList = MediaLibrary.queryItems(0, mediaSet, false);
        mediaSet.setCount(ListUtil.size(pathWrapperList));
        String setName = MediaLibrary.getDisplayName(mediaSet);
        mediaSet.setLabel(setName);
        return mediaSet;
    }

    @Override
    protected void onDataLoaded(Object data, Object load) {
        headerTitle.setText(MediaSetUtil.getSetName(mediaSet));
        // With a count of 0 the bar snaps collapsed without animation and dragging is turned off,
        // so an empty set cannot be pulled open; any count above 0 expands it and allows dragging.
        appBarLayout.setExpanded(mediaSet.getCount() > 0, false);
        DragBehaviorUtils.setDragEnabled(coordinatorLayout, mediaSet.getCount() > 0);
    }

    @Override
    public void onCustomEvent(Object object) {
        super.onCustomEvent(object);
        if (object instanceof MediaSetRenamedEvent) {
            MediaSetRenamedEvent setRenamedEvent = (MediaSetRenamedEvent) object;
            MediaSet oldSet = setRenamedEvent.getOldSet();
            MediaSet newSet = setRenamedEvent.getNewSet();
            // Matches either the old or the new set, so the rename applies whether the held copy
            // still has the old state or already has the new one.
            if (oldSet.equals(mediaSet) || newSet.equals(mediaSet)) {
                mediaSet.setName(newSet.getName());
                headerTitle.setText(MediaSetUtil.getSetName(mediaSet));
                // The toolbar title is only non-empty while the header is fully collapsed (see
                // onOffsetChanged), so the new name is pushed there only in that state and an
                // expanded header keeps an empty title.
                if (toolbar.getTitle() != null && toolbar.getTitle().length() > 0) {
                    toolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
                    collapsingToolbar.setTitle(toolbar.getTitle());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        DialogUtil.dismiss();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_search:
            ActivitySearch.open(activity);
            break;
        case R.id.menu_add:
            ActivityMusicSelect.start(activity, mediaSet);
            break;
        case R.id.menu_more:
            // The popup is anchored to the menu item's own view; if no such view is found in the
            // toolbar, nothing is shown.
            View anchorView = toolbar.findViewById(item.getItemId());
            if (anchorView != null) {
                new MediaSetPopupMenu((BaseActivity) activity, mediaSet).show(anchorView);
            }
            break;
        }
        // Every item, including ids not listed above, is reported as handled.
        return true;
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // Reloads so the set's count, label and header state follow queue changes.
        reloadData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a scroll range of 300 with an offset of -150 gives alpha 0.5 and a half-faded
        // header, while -300 gives alpha 1 and shows the title; a range of 0 keeps alpha at 0 so
        // there is no division by zero.
        verticalOffset = Math.abs(verticalOffset);
        float total = appBarLayout.getTotalScrollRange();
        float alpha = total > 0 ? (1.0f * Math.abs(verticalOffset) / total) : 0.0f;
        headerView.setAlpha(1.0f - alpha);
        // Show the title in the toolbar only once the header is fully collapsed
        if (alpha == 1.f) {
            toolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
            collapsingToolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
        } else {
            toolbar.setTitle("");
            collapsingToolbar.setTitle("");
        }
    }
}
