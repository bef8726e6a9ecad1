/*
 * Shows a two-page screen of a video list and a music list, both built over MediaSet(-14), under a
 * toolbar whose back button finishes the host activity. A MagicIndicator tab bar is kept in step
 * with the ViewPager because every pager callback is forwarded to it, and tapping a tab title
 * moves the pager. The floating button and location view go to whichever child page is current,
 * found through the child fragment manager, and are handed on again at each page change once they
 * have been set. The options menu, a dismissable security-question banner and a lock check on
 * resume complete the screen.
 */
package ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.player.common.RequestCodes;
import app.player.common.VideoPreferences;

import app.main.MusicListFragment;

import app.standby.ScreenStateTracker;

import app.video.dialog.VideoListMenu;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.view.ClipTitleView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.AppContext;
import util.DensityUtil;
import util.Logger;

import config.AppConfig;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import ui.theme.PlayPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivacyFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private VideoListFragment videoFragment;
    private MusicListFragment audioFragment;
    private RelativeLayout setQuestionLayout;
    /**
     * Number of times the question banner has been dismissed; it is loaded from VideoPreferences
     * in initViews and written back on each dismissal, and onResume hides the banner once it
     * exceeds 3.
     */
    private int tipDismissCount;
    private PlayPagerAdapter pagerAdapter;
    /**
     * Index of the shown page; it starts at 0, is applied to the pager and indicator in initViews,
     * and is updated in onPageSelected.
     */
    private int currentPage = 0;

    /**
     * Count passed to VideoListMenu; it is taken from the current page's fragment when the
     * settings action is tapped, and keeps the previous value when that fragment is null.
     */
    private int selectedId;
    private boolean ready = true;
    /**
     * Set only after a current child has been handed these views, so onPageSelected can route them
     * to the newly selected page; it stays null until then.
     */
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    /**
     * Builds the rounded pill behind the tab bar, with a 26dp corner radius, opaque white on light
     * themes and the white_10 colour otherwise.
     */
    private Drawable createTabBackground() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 26);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(theme.isLightTheme() ? 0xFFFFFFFF : getResources().getColor(R.color.white_10));
        return gradientDrawable;
    }

    /**
     * Puts a CommonNavigator with two fixed tabs into magicIndicator; adjust mode shares the bar's
     * width between the tabs.
     */
    private void setupIndicator() {
        magicIndicator.setBackground(createTabBackground());
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The indicator fills a 50dp band less the padding on each side, so with 4dp
                // padding it is 50 - 2*4 = 42dp high and inset 4dp. Its 26dp radius matches the
                // background pill.
                float lineHeight = DensityUtil.dp2px(context, 50);
                float vPadding = UIUtil.dip2px(context, 4);
                linePagerIndicator.setLineHeight(lineHeight - vPadding * 2);
                linePagerIndicator.setXOffset(vPadding);
                linePagerIndicator.setRoundRadius(DensityUtil.dp2px(context, 26));
                linePagerIndicator.setYOffset(vPadding);
                linePagerIndicator.setColors(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0xFFEFEFEF : getResources().getColor(R.color.white_50));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipTitleView clipPagerTitleView = new ClipTitleView(context);
                // Index 0 is the video tab and any other index is the audio tab, matching the
                // order in which initViews adds the fragments.
                clipPagerTitleView.setText(context.getResources().getString(index == 0 ? R.string.video_left_menu_video : R.string.video_left_menu_audio));
                clipPagerTitleView.initTextStyle();
                clipPagerTitleView.setTextSize(UIUtil.dip2px(context, 14));
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                clipPagerTitleView.setTextColor(context.getResources().getColor(theme.isLightTheme() ? R.color.black : R.color.white));
                clipPagerTitleView.setClipColor(theme.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title only moves the pager; the indicator then follows through
                        // the forwarded pager callbacks.
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_safe;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Lets onPrepareOptionsMenu run for this fragment; the invalidateOptionsMenu call at the
        // end of this method makes it run once the views exist.
        setHasOptionsMenu(true);
        CustomToolbarLayout customToolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup((BaseActivity) activity, ((BaseActivity) activity).getString(R.string.video_left_menu_privacy),
                 R.drawable.vector_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) activity).finish();
                    }
                });

        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.safe_viewPager);
        List<Fragment> fragments = new ArrayList<>(1);
        // Both pages share the MediaSet id -14, and their order in the list sets the page index: 0
        // is video and 1 is audio.
        videoFragment = VideoListFragment.newInstance(new MediaSet(-14), false);
        audioFragment = MusicListFragment.newInstance(new MediaSet(-14));
        fragments.add(videoFragment);
        fragments.add(audioFragment);
        List<String> titles = new ArrayList<>(1);
        titles.add(((BaseActivity) activity).getString(R.string.hide_title_video));
        titles.add(((BaseActivity) activity).getString(R.string.hide_title_audio));
        // The pages are given the child fragment manager, which is the manager that
        // getCurrentFragment searches by tag.
        pagerAdapter = new PlayPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        // The listener is added after setCurrentItem, so the first selection never reaches
        // onPageSelected; the indicator is told about it directly below.
        viewPager.addOnPageChangeListener(this);
        setupIndicator();
        // Called after setupIndicator, so the navigator exists when it receives the selection.
        magicIndicator.onPageSelected(currentPage);
        tipDismissCount = VideoPreferences.getInstance().getCountQuestionTip();
        setQuestionLayout = view.findViewById(R.id.rl_set_question);
        setQuestionLayout.setOnClickListener(this);
        view.findViewById(R.id.cancel_tip).setOnClickListener(this);
        ((BaseActivity) activity).invalidateOptionsMenu();
    }

    @Override
    public void updateFloatButton(final CustomFloatingActionButton floatingButton, final RecyclerLocationView locationView) {
        if (this.viewPager != null)
            this.viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment fragment = (BaseFragment) getCurrentFragment();
                        if (fragment != null) {
                            fragment.updateFloatButton(floatingButton, locationView);
                            PrivacyFragment.this.floatingButton = floatingButton;
                            PrivacyFragment.this.locationView = locationView;
                        } else
                            PrivacyFragment.super.updateFloatButton(floatingButton, locationView);
                    } catch (Exception e) {
                        Logger.d("FragmentArtistMusic", e);
                    }
                }
            }, 200);
        else
            super.updateFloatButton(floatingButton, locationView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_set_question:
                LockActivity.startSetSecurity((BaseActivity) activity, 2020);
                break;
            case R.id.cancel_tip:
                // The count is saved before the banner hides, so later onResume calls keep it
                // hidden once dismissals pass 3. From 0, the fourth dismissal gives 4 > 3.
                tipDismissCount++;
                VideoPreferences.getInstance().setCountQuestionTip(tipDismissCount);
                setQuestionLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int
            positionOffsetPixels) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
        currentPage = position;
        // Once the views have been set, each page change runs updateFloatButton again, so they
        // move to the new page after the 200 ms delay.
        if (floatingButton != null)
            updateFloatButton(floatingButton, locationView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because this method runs again on every invalidation,
        // including theme changes, and re-inflating would otherwise add duplicate items.
        menu.clear();
        ((BaseActivity) activity).getMenuInflater().inflate(R.menu.menu_fragment_privacy, menu);
        View actionview = menu.findItem(R.id.menu_setting).getActionView();
        if (actionview instanceof ImageView) {
            ((ImageView) actionview).setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0xFF404040 : 0xFFFFFFFF, 1));
            actionview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 0 asks the video fragment for its private count and page 1 asks the
                    // music fragment for its music count; that count and the page index go to
                    // VideoListMenu.
                    if (viewPager.getCurrentItem() == 0) {
                        if (videoFragment != null) {
                            selectedId = videoFragment.getPrivateCount();
                        }
                    } else {
                        if (audioFragment != null) {
                            selectedId = audioFragment.getMusicCount();
                        }
                    }
                    new VideoListMenu((BaseActivity) activity, selectedId,viewPager.getCurrentItem()).show( v);
                }
            });
        }
        // The app wall item is always inflated, and AppConfig.appWallEnabled only controls whether it
        // is visible.
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.appWallEnabled);
        final AppWallView appWall = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWall);
        if (appWall != null) {
            // The wall refreshes 300 ms after the menu is prepared, posted to the view's own
            // queue.
            appWall.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWall.refresh();
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isQuestionSkip = VideoPreferences.getInstance().isQuestionSkip();
        // The banner shows only while isQuestionSkip is true and dismissals are 3 or fewer. For
        // example, skip true with count 2 shows it, while count 4 or skip false hides it.
        setQuestionLayout.setVisibility(tipDismissCount > 3 || !isQuestionSkip ? View.GONE : View.VISIBLE);
        // ask for the password while a lock is pending
        if (ScreenStateTracker.lockRequired) {
            // The host activity starts the lock screen, so the REQUEST_LOCK result goes back to
            // that activity.
            Intent intent = new Intent(activity, LockActivity.class);
            ((BaseActivity) activity).startActivityForResult(intent, RequestCodes.REQUEST_LOCK);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Invalidating the menu re-runs onPrepareOptionsMenu, which re-tints the settings icon and
        // re-themes the app wall for the new theme.
        super.onThemeChanged(theme);
        ((BaseActivity) activity).supportInvalidateOptionsMenu();
    }

    /**
     * Finds the current page by the tag PlayPagerAdapter builds from the pager id and position. It
     * returns null when no fragment has that tag, or when the lookup throws, as it does before
     * initViews has set pagerAdapter.
     */
    public Fragment getCurrentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
