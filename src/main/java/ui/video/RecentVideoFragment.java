/*
 * Shows the recent-play screen: a CustomToolbarLayout titled with the recent_play string, and
 * RecentVideoListFragment as a child in safe_fragment_container, tagged with its class name. The
 * screen's actions live in the options menu. initViews opts into it and invalidates it, and
 * onPrepareOptionsMenu rebuilds it from scratch with search, more and app-wall items. A theme
 * change invalidates the menu again so the rebuilt items pick up the new colors.
 */
package ui.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.SearchVideoActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.video.dialog.VideoListMenu2;

import app.theme.ThemeManager;
import app.theme.Theme;
import config.AppConfig;

import util.ColorUtil;
import util.ViewUtils;

public class RecentVideoFragment extends BaseFragment  {

    public static RecentVideoFragment newInstance() {
        return new RecentVideoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_recent_video;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without this, the host never calls onPrepareOptionsMenu for this fragment, so the
        // search, more and wall items would not appear.
        setHasOptionsMenu(true);

        CustomToolbarLayout customToolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup((BaseActivity) activity, ((BaseActivity) activity).getString(R.string.recent_play));

        // Only on first creation; after recreation the child manager restores the list, and
        // replacing it here would build a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.safe_fragment_container, RecentVideoListFragment.newInstance(), RecentVideoListFragment.class.getName())
                    .commitAllowingStateLoss();
        }

        ((BaseActivity) activity).invalidateOptionsMenu();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    public void onPrepareOptionsMenu(final Menu menu) {
        // Clearing and re-inflating on every prepare keeps repeated invalidations from stacking
        // duplicate items, and each pass gets fresh action views.
        menu.clear();
        ((BaseActivity) activity).getMenuInflater().inflate(R.menu.menu_fragment_video, menu);

        View search = menu.findItem(R.id.menu_search).getActionView();
        if (search instanceof ImageView) {
            boolean light = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
            ((ImageView) search).setColorFilter(new LightingColorFilter(light ? 0xFF000000 : 0xFFFFFFFF, 0x00000001));
            // Press feedback uses the current theme's pressed color, so it also follows theme
            // changes through re-preparation.
            ViewUtils.setBackground(search, ColorUtil.createPressedSelector(0, ThemeManager.getInstance().getCurrentTheme().getPressedColor()));
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtil.start(activity, SearchVideoActivity.class);
                }
            });
        }

        // 更多
        View more = menu.findItem(R.id.menu_more).getActionView();
        final View searchMore = more.findViewById(R.id.main_title_image_more);
        searchMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoListMenu2 moreMenu = new VideoListMenu2((BaseActivity) activity , 2);
                moreMenu.show(searchMore);
            }
        });
        // Themed here because the action view is new after each re-inflation.
        ThemeManager.getInstance().applyTheme(searchMore);


        //app 墙
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.appWallEnabled);

        final AppWallView appWall = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWall);
        if (appWall != null) {
            appWall.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWall.refresh();
                }
            }, 300);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ((BaseActivity) activity).supportInvalidateOptionsMenu();
    }

}
