/*
 * Shows one media set as a detail screen: a collapsing header with cover and title, a toolbar
 * menu, and a child MusicListFragment that lists the set's contents. initViews reads the set from
 * the arguments, binds the views and calls setupViews. setupViews picks a tall-cover or plain
 * header by set id, starts reloadData and installs the child list. loadData fills in the set's
 * artwork path, and onDataLoaded refreshes cover, titles and drag state from it. Rename events,
 * queue changes and app bar scrolling then keep the header in step with the shared mediaSet field.
 */
package app.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.player.common.ToolbarUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import event.MediaSetRenamedEvent;

import app.drawable.MediaSetUtil;

import app.appbar.DragBehaviorUtils;

import app.ui.menu.MediaSetPopupMenu;

import data.MediaLibrary;

import app.theme.ThemeManager;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import util.ScreenUtils;

import config.AppConfig;

import image.ImageLoader;

import dialog.DialogUtil;

/**
 * Acts as its own app bar offset listener and toolbar menu handler; initViews registers both.
 */
public class AlbumDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {

    /**
     * Set being shown. It is read once in initViews and then changed in place: loadData sets its
     * artwork path and rename events set its name.
     */
    private MediaSet mediaSet;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private MaskImageView coverImage;
    /**
     * Cached from the theme in initViews. It decides the content scrim colour and whether
     * scrolling fades the cover.
     */
    private boolean lightTheme;

    /**
     * Needs the view fields bound by initViews first. Ids -5, -4 and -8 get an expanded header
     * with a cover and the album menu. Every other set gets a plain toolbar with the collapsing
     * title turned off, and onDataLoaded later reads that flag to skip the cover load.
     */
    private void setupViews() {
        toolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
        toolbar.setTitleTextAppearance(activity, R.style.AppToolbarTitle);

        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Header height is 60% of the screen width; for example, 1080 px wide gives 648 px.
            params.height = (int) (ScreenUtils.getScreenWidth(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(params);

            coverImage.setMaskColor(0x1A000000);
            ImageLoader.load(coverImage, mediaSet, getDefaultCover(mediaSet.getId()));
            toolbar.setTag("ignore");
            toolbar.inflateMenu(R.menu.menu_activity_album_music);

            // The app wall item shows only when the config flag is on, and for id -5 only when the
            // set has no label.
            boolean showAppWall = (mediaSet.getId() != -5 || mediaSet.getLabel() == null) && AppConfig.appWallEnabled;
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAppWall);
            if (showAppWall) {
                final AppWallView appWall = (AppWallView) toolbar.getMenu().findItem(R.id.menu_appwall).getActionView();
                if (appWall != null) {
                    appWall.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appWall.playAnimation();
                        }
                    }, 300);
                }
            }
        } else {
            collapsingToolbar.setTitleEnabled(false);
            toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
        }

        // Starts the artwork lookup in loadData; its result is handled in onDataLoaded.
        reloadData();

        // The child transaction is skipped when the fragment has no host. commitAllowingStateLoss
        // lets it go through after state has been saved instead of throwing.
        if (getHost() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(mediaSet), MusicListFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    public static AlbumDetailFragment newInstance(MediaSet mediaSet) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses the fallback drawable passed to ImageLoader; every id other than -5, -4 and -8 gets
     * default_album_large.
     */
    private int getDefaultCover(int id) {
        if (id == -5) {
            return R.drawable.ic_default_albums;
        } else if (id == -4) {
            return R.drawable.ic_default_artist;
        } else if (id == -8) {
            return R.drawable.ic_default_genre;
        } else {
            return R.drawable.default_album_large;
        }
    }

    private void onBackClicked(View view) {
        goBack();
    }

    /**
     * Falls back to a set from MediaSetUtil.createSongsSet when there are no arguments or no "set"
     * entry.
     */
    private MediaSet getMediaSetArgument() {
        Bundle bundle = getArguments();
        MediaSet mediaSet = bundle != null ? (MediaSet) bundle.getParcelable("set") : null;
        return mediaSet == null ? MediaSetUtil.createSongsSet(activity, 0) : mediaSet;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object extraData) {
        // Stores the found artwork on the same object and returns it. onDataLoaded reads the
        // mediaSet field rather than the result.
        String albumPic = MediaLibrary.findAlbumArtwork(mediaSet);
        mediaSet.setAlbumNetPath(albumPic);
        return mediaSet;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        // mediaSet must be assigned before setupViews, which reads its id and name.
        mediaSet = getMediaSetArgument();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        ToolbarUtils.autoSizeTitle(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Light themes collapse to a black scrim. Dark themes keep it transparent and fade the
        // cover in onOffsetChanged instead.
        collapsingToolbar.setContentScrimColor(lightTheme ? Color.BLACK : Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        coverImage = (MaskImageView) view.findViewById(R.id.musicset_album);
        ((AppBarLayout) rootView.findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);
        setupViews();
    }

    @Override
    protected void onDataLoaded(Object extraData, Object result) {
        // setupViews turns the collapsing title off for the plain-header sets, so the cover is
        // reloaded only for the tall-header ones. The destroyed check keeps image loading away
        // from a finished activity.
        if (collapsingToolbar.isTitleEnabled() && !((BaseActivity) activity).isDestroyed()) {
            ImageLoader.load(coverImage, mediaSet, getDefaultCover(mediaSet.getId()));
        }

        toolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // Dragging the app bar is allowed only when the set holds at least one item.
        DragBehaviorUtils.setDragEnabled(coordinatorLayout, mediaSet.getCount() > 0);
    }

    @Override
    public void updateFloatButton(final CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        super.updateFloatButton(fab, locationView);
        if (rootView != null) {
            // The child lookup is posted so it runs after the current message. The child
            // transaction from setupViews is committed asynchronously and may not exist yet. With
            // no child, the fab is detached and the index view is not allowed to show.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                    if (fragment != null) {
                        fragment.updateFloatButton(fab, locationView);
                    } else {
                        fab.attachToRecyclerView(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onCustomEvent(Object eventData) {
        super.onCustomEvent(eventData);
        if (eventData instanceof MediaSetRenamedEvent) {
            MediaSet originSet = ((MediaSetRenamedEvent) eventData).getOldSet();
            MediaSet newSet = ((MediaSetRenamedEvent) eventData).getNewSet();
            // Matches either side of the rename, so the title updates whether mediaSet equals the
            // old set or already equals the new one. Only the name is copied across.
            if (originSet.equals(mediaSet) || newSet.equals(mediaSet)) {
                mediaSet.setName(newSet.getName());
                toolbar.setTitle(MediaSetUtil.getSetName(mediaSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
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
            case R.id.menu_more:
                // The popup is anchored to the toolbar's view for this menu item. When that view
                // cannot be found, no popup is shown.
                View view = toolbar.findViewById(item.getItemId());
                if (view != null) {
                    MediaSetPopupMenu popupMenu = new MediaSetPopupMenu((BaseActivity) activity, mediaSet);
                    popupMenu.show(view);
                }
                break;
        }
        return true;
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        reloadData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // percent runs from 0 when expanded to 1 when collapsed. For example, a 400 px range
        // scrolled to -100 gives 0.25, so the cover alpha becomes 0.75. Only dark themes fade the
        // cover.
        int offset = Math.abs(verticalOffset);
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        float percent = totalScrollRange > 0 ? Math.abs(offset) / totalScrollRange : 0;
        if (!lightTheme) {
            coverImage.setAlpha(1 - percent);
        }
    }
}
