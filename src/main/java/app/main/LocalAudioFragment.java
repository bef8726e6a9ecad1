/*
 * Hosts six audio list pages (songs, albums, artists, genres, folders, playlists) in a ViewPager
 * with linked tabs. initViews restores the last page from AppSettings and onPause saves it back.
 * onPrepareOptionsMenu rebuilds the toolbar each time the menu is invalidated. Its "more" button
 * opens a menu chosen by the current page index, using getCurrentFragment to reach the live child
 * page. Selecting the playlist tab can show a one-time guide. Float-button updates are passed on
 * to the visible page after the pager has posted.
 */
package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.player.common.AppSettings;
import app.ui.menu.MediaSetPopupMenu;
import app.ui.menu.MediaSortMenu;
import app.ui.menu.PlaylistMenu;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaledTextTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import config.AppConfig;
import app.bus.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager;
import ui.theme.PlayPagerAdapter;
import app.drawable.ClickThrottle;
import util.DensityUtil;
import util.Logger;
import vip.VipChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class LocalAudioFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private PlayPagerAdapter pagerAdapter;
    private ScaledTextTabLayout tabLayout;

    /**
     * Created in initViews and handed to the current page's updateFloatButton; it starts with
     * showing disallowed.
     */
    private RecyclerLocationView locationView;

    private void initLocationView(View rootView) {
        locationView = (RecyclerLocationView) rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // No floating button is passed here, only the location view. Because viewPager is already
        // set when this runs, the call takes the posted branch.
        updateFloatButton(null, locationView);
    }

    public static LocalAudioFragment newInstance() {
        return new LocalAudioFragment();
    }

    /**
     * The AppSettings flag is cleared before the transaction, so the guide appears at most once
     * even if the tab is selected again.
     */
    public void showGuideFragment() {
        if (activity == null) {
            return;
        }
        if (AppSettings.getInstance().isShowPlaylistGuide()) {
            AppSettings.getInstance().setShowPlaylistGuide(false);
            // 显示帮助界面
            FragmentTransaction beginTransaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
            // The guide is added over the activity's whole content area instead of inside this
            // fragment. The back-stack entry lets Back remove it.
            beginTransaction.add(android.R.id.content, new GuideFragment(), GuideFragment.class.getSimpleName());
            beginTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved, at the cost of losing it on restore.
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup((BaseActivity) activity, ((BaseActivity) activity).getString(R.string.video_left_menu_audio), 0, null);

        // The order here is the page index used everywhere else: 0 songs, 1 to 4 the
        // AlbumListFragment variants, 5 playlists. The switch in onPrepareOptionsMenu and the
        // check in onTabSelected depend on it.
        List<Fragment> fragmentList = new ArrayList<>(6);
        fragmentList.add(MusicListFragment.newInstance(new MediaSet(-1)));
        // The same numbers -5, -4, -8 and -6 are passed to MediaSortMenu for pages 1 to 4, so each
        // list and its sort menu use the same value.
        fragmentList.add(AlbumListFragment.newInstance(-5));
        fragmentList.add(AlbumListFragment.newInstance(-4));
        fragmentList.add(AlbumListFragment.newInstance(-8));
        fragmentList.add(AlbumListFragment.newInstance(-6));
        fragmentList.add(MusicPlaylistFragment.newInstance());

        // The titles run parallel to fragmentList, and setupWithViewPager builds the tab labels
        // from them through the adapter.
        List<String> titleList = new ArrayList<>(6);
        titleList.add(((BaseActivity) activity).getString(R.string.songs));
        titleList.add(((BaseActivity) activity).getString(R.string.albums));
        titleList.add(((BaseActivity) activity).getString(R.string.artists));
        titleList.add(((BaseActivity) activity).getString(R.string.genres));
        titleList.add(((BaseActivity) activity).getString(R.string.folders));
        titleList.add(((BaseActivity) activity).getString(R.string.playlists));

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new PlayPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (ScaledTextTabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(activity, 3.0f));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // The saved index comes from onPause. For example, leaving on the playlists page stores 5,
        // and the next initViews reopens that page.
        viewPager.setCurrentItem(AppSettings.getInstance().getLocalAudioPage());
        // Posting runs the tab-selection logic for the restored page after the pager settles, so a
        // restored page 5 gets the same guide check as a user tap.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
        ((BaseActivity) activity).invalidateOptionsMenu();
        initLocationView(rootView);
    }

    @Override
    public void updateFloatButton(CustomFloatingActionButton customFloatingActionButton, RecyclerLocationView recyclerLocationView) {
        // Before initViews creates the pager, the base handling is used instead.
        if (viewPager != null) {
            // The lookup is posted so that it runs after the pager has attached its current child.
            // A lookup made at once could find nothing.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A child that is not a BaseFragment would throw on this cast. Like any
                        // other failure in this block, that is caught and logged.
                        BaseFragment musicListFragment = (BaseFragment) getCurrentFragment();
                        if (musicListFragment != null) {
                            musicListFragment.updateFloatButton(customFloatingActionButton, recyclerLocationView);

                            if (musicListFragment instanceof MusicListFragment) {
                                MusicListFragment listFragment = (MusicListFragment) musicListFragment;
                                // Only the songs page also repositions its location indicator.
                                listFragment.updateLocation();
                            }

                        } else {
                            // When no child is attached yet, the base handling is used, the same
                            // as the pre-initViews path.
                            LocalAudioFragment.super.updateFloatButton(customFloatingActionButton, recyclerLocationView);
                        }
                    } catch (Exception e) {
                        Logger.d("FragmentLocalAudio", e);
                    }
                }
            });
        } else {
            super.updateFloatButton(customFloatingActionButton, recyclerLocationView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes initViews has already run, because viewPager is dereferenced without a check.
        AppSettings.getInstance().setLocalAudioPage(viewPager.getCurrentItem());
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The search, more and app-wall items are shown only when hosted by MainActivity, but
        // their listeners and theming are set up in every case.
        boolean isMain = activity instanceof MainActivity;
        // The menu is cleared and inflated again each time it is invalidated, for example by
        // initViews or a VIP change, so items do not pile up.
        menu.clear();
        ((BaseActivity) activity).getMenuInflater().inflate(R.menu.menu_fragment_video, menu);
        View rootView = menu.findItem(R.id.menu_search).getActionView();
        menu.findItem(R.id.menu_search).setVisible(isMain);
        if (rootView instanceof ImageView) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.canClick()) {
                        return;
                    }
                    ActivitySearch.open(LocalAudioFragment.this.activity);
                }
            });
        }
        // The theme is applied to the action view after the click listener is attached, so the
        // view is themed whether or not it is an ImageView.
        ThemeManager.getInstance().applyTheme(rootView);

        View itemActionView = menu.findItem(R.id.menu_more).getActionView();
        View more = itemActionView.findViewById(R.id.main_title_image_more);
        menu.findItem(R.id.menu_more).setVisible(isMain);
        if (more instanceof ImageView) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        // The page index selects the menu. Page 0 uses the live songs fragment's
                        // mediaSet, pages 1 to 4 use a sort menu with that page's number, and
                        // anything else must be the playlist fragment. If the needed child isn't
                        // attached, the click does nothing.
                        switch (viewPager.getCurrentItem()) {
                            case 0: {
                                MusicListFragment listFragment = (MusicListFragment) getCurrentFragment();
                                if (listFragment == null) {
                                    return;
                                }
                                MediaSetPopupMenu mediaSetPopupMenu = new MediaSetPopupMenu((BaseActivity) activity, listFragment.mediaSet);
                                mediaSetPopupMenu.show(v);
                                break;
                            }
                            case 1: {
                                MediaSortMenu mediaSortMenu = new MediaSortMenu(((BaseActivity) (activity)), -5);
                                mediaSortMenu.show(v);
                                break;
                            }
                            case 2: {
                                MediaSortMenu mediaSortMenu = new MediaSortMenu(((BaseActivity) (activity)), -4);
                                mediaSortMenu.show(v);
                                break;
                            }
                            case 3: {
                                MediaSortMenu mediaSortMenu = new MediaSortMenu(((BaseActivity) (activity)), -8);
                                mediaSortMenu.show(v);
                                break;
                            }
                            case 4: {
                                MediaSortMenu mediaSortMenu = new MediaSortMenu((BaseActivity) activity, -6);
                                mediaSortMenu.show(v);
                                break;
                            }
                            default: {
                                Fragment fragment = getCurrentFragment();
                                if (!(fragment instanceof MusicPlaylistFragment)) {
                                    return;
                                }
                                PlaylistMenu playlistMenu = new PlaylistMenu((BaseActivity) activity, ((MusicPlaylistFragment) fragment).getMediaSets());
                                playlistMenu.show(v);
                                break;
                            }
                        }
                    }
                }
            });
        }
        ThemeManager.getInstance().applyTheme(more);

        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        // The app-wall item needs both MainActivity and the AppConfig flag. The view is still
        // themed and refreshed even when hidden.
        menu.findItem(R.id.menu_appwall).setVisible(isMain && AppConfig.appWallEnabled);
        ThemeManager.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            // The refresh runs 300 ms after menu preparation rather than at once.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.refresh();
                }
            }, 300);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // 5 is the MusicPlaylistFragment position in fragmentList.
        if (tab.getPosition() == 5) {
            showGuideFragment();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The theme can change before initViews has created the tabs, hence the null check.
        if (tabLayout != null) {
            tabLayout.updateTheme(theme);
        }
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        ((BaseActivity) activity).invalidateOptionsMenu();
    }


    /**
     * Finds the visible child page by the tag the adapter gives it for this pager id and the
     * current index. The result is null if that page has not been added yet. It is also null if
     * the lookup throws, for example when called before initViews while pagerAdapter and viewPager
     * are still null.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        try {
            fragment = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
