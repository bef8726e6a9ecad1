/*
 * Shows the recently played videos inside a toolbar layout. It puts a VideoListFragment, built
 * from the media set VideoListUtil returns for this screen, into the main container. The toolbar's
 * search and "more" action views are tinted to match the theme, and both send their clicks to
 * onClick, which opens the search screen or the video popup menu.
 */
package com.prisario.music.activity.video;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.k;

import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.util.VideoListUtil;
import com.prisario.music.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import media.core.video.page.fragment.list.VideoListFragment;
import app.theme.ThemeManager;
import media.core.video.widget.popup.VideoPopupMenu;

public class RecentPlayActivity extends BaseMediaActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbarLayout;
    private VideoListFragment videoListFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recent_play_layout;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.recent_play);

        // The fragment is created on every call, but the next block attaches it only on a fresh
        // start.
        videoListFragment = VideoListFragment.newInstance(VideoListUtil.getMediaSet(this, 1), false);
        // Runs the add transaction only when savedInstanceState is null. On a restore the instance
        // built above is never attached, so the fragment manager does not receive a second copy.
        if (savedInstanceState == null) {
            k transaction = O().b();
            transaction.q(R.id.main_fragment_container, videoListFragment, VideoListFragment.class.getName());
            transaction.h();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_more:
                // Anchors the popup to the tapped action view so the menu opens next to the
                // toolbar button.
                new VideoPopupMenu(this, 2).show(view);
                break;
            case R.id.menu_search:
                AndroidUtil.start(this, SearchVideoActivity.class);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_video_theme, menu);
        View menuSearchView = menu.findItem(R.id.menu_search).getActionView();
        // The instanceof test skips tinting and click wiring when the action view is missing or is
        // not an ImageView. The tint colour depends on whether the current theme is light.
        if (menuSearchView instanceof ImageView) {
            ((ImageView)menuSearchView).setColorFilter(new LightingColorFilter(ThemeManager.getInstance().isLightTheme() ? -12566464 : -1, 1));
            menuSearchView.setOnClickListener(this);
        }

        View menuMoreView = menu.findItem(R.id.menu_more).getActionView();
        if (menuMoreView instanceof ImageView) {
            ((ImageView)menuMoreView).setColorFilter(new LightingColorFilter(ThemeManager.getInstance().isLightTheme() ? -12566464 : -1, 1));
            menuMoreView.setOnClickListener(this);
        }
        // Returns the superclass result rather than true, so whether the menu is shown is left to
        // the base activity.
        return super.onCreateOptionsMenu(menu);
    }
}
