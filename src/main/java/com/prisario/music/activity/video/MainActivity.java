package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;
import app.drawable.AdManager;
import app.main.LocalMusicFragment;
import app.main.MainControlFragment;
import app.main.MoreFragment;
import app.player.common.RequestCodes;
import app.theme.Theme;
import app.theme.ThemeManager;
import display.MediaDisplayEvent;
import player2.PlayerManager;
import ui.video.LocalFolderFragment;
import ui.video.LocalVideoFragment;
import ui.video.VideoToAudioFragment;

/**
 * The home screen: four pages (videos, folders, music, more) in a ViewPager with a bottom tab bar,
 * the music and video control bars above the tabs, and the floating add / locate buttons that the
 * visible page attaches to its list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String KEY_PAGE = "main_page";

    private ViewPager viewPager;
    private TextView[] tabs;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // The main screen shows no floating button: its pages get one that is not on screen.
        floatButton = new CustomFloatingActionButton(this);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        tabs = new TextView[]{findViewById(R.id.main_tab_video), findViewById(R.id.main_tab_folder),
                findViewById(R.id.main_tab_music), findViewById(R.id.main_tab_more)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        viewPager = findViewById(R.id.main_view_pager);
        // All four pages stay alive, so switching tabs keeps their lists and scroll positions.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        int page = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_PAGE, 0);
        viewPager.setCurrentItem(page, false);
        updateTabs(page);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commit();
        }
        // The bars follow later display events; this applies the current state once.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
        resetFloatingViewState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            outState.putInt(KEY_PAGE, viewPager.getCurrentItem());
        }
    }

    /**
     * Display type 3 shows the video bar, 4 the music bar, any other type hides both.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        int type = event.getDisplay().getState();
        findViewById(R.id.main_control_container).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_controller_container).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the fragment of the visible page, or null before the pager has created it.
     */
    public BaseFragment getCurrentFragment() {
        if (viewPager == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                makePageTag(viewPager.getId(), viewPager.getCurrentItem()));
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * The USB permission dialog asks for the drive's folder tree (request 42) from this screen;
     * the answer goes to the folder page that showed it, as ActivityFile hands it to its page.
     * The privacy vault opens once its first password is set (MediaItemUtils.showPrivacyGuide).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = getCurrentFragment();
        if (requestCode == 42 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RequestCodes.REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            AndroidUtil.start(this, VideoPrivacyActivity.class);
        }
    }

    /**
     * Hands the floating buttons to the visible page. Posted, so the pager has created the page
     * fragment first; with no page the buttons are detached and hidden.
     */
    @Override
    public void resetFloatingViewState() {
        if (viewPager == null) {
            return;
        }
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.updateFloatButton(floatButton, locationView);
                } else {
                    floatButton.attachToRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
        resetFloatingViewState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (viewPager != null) {
            updateTabs(viewPager.getCurrentItem());
        }
    }

    /**
     * The selected tab takes the theme colour, the others the plain text colour of the theme.
     */
    private void updateTabs(int selected) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int normal = theme.isLightTheme() ? 0x99000000 : 0x99FFFFFF;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == selected);
            tabs[i].setTextColor(i == selected ? theme.getAccentColor() : normal);
        }
    }

    /**
     * Back from any page but the first returns to the first page; from the first it shows the exit
     * ad (none ever shows, so at once), then the dialog that offers more apps or leaving.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
            return;
        }
        AdManager.showExitInterstitial(this, new Runnable() {
            @Override
            public void run() {
                AdManager.showMoreDialog(MainActivity.this);
            }
        });
    }

    /**
     * The tag FragmentPagerAdapter gives its page fragments.
     */
    private static String makePageTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * The four home pages. The user-visible hint is kept, because the video and folder pages
     * refresh their app wall when they become visible.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return LocalVideoFragment.newInstance();
                case 1:
                    return LocalFolderFragment.newInstance();
                case 2:
                    return LocalMusicFragment.newInstance();
                default:
                    return MoreFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
