package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.player.AudioController;
import app.player.menu.PlayPagerFragment;

/**
 * 音频播放界面
 * <p>
 * Hosts the play pager (album, lyric, visualizer and equalizer pages with the transport controls);
 * the queue opens above it as a back-stack fragment.
 */
public class MusicPlayActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // On recreation the fragment manager restores the pager itself, so adding it only on a
        // fresh start keeps a duplicate out of the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new PlayPagerFragment(), "FragmentMusicPlayPager")
                    .commit();
        }
    }

    /**
     * True while this screen is resumed, no fragment covers the pager and the pager shows its
     * first page, the album page.
     */
    public boolean isAlbumPageVisible() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        View pager = findViewById(R.id.view_pager);
        return pager instanceof ViewPager && ((ViewPager) pager).getCurrentItem() == 0;
    }

    /**
     * Redraws the home-screen widgets with the current song and state.
     */
    public void updateWidget() {
        AudioController.getInstance().updateWidget();
    }

    @Override
    public void onBackPressed() {
        // A fragment opened above the pager (the queue) closes first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Opened alone (from the notification or another app), the screen leads back to the home
        // screen instead of out of the app.
        if (isTaskRoot()) {
            AndroidUtil.start(this, MainActivity.class);
        }
        AndroidUtil.end(this);
    }
}
