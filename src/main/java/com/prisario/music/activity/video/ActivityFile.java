/*
 * Hosts the file browsing page together with two playback bars, and shows at most one bar at a
 * time. The browsing fragment sits in fl_container and receives back presses and the result of
 * request 42. Display-state events from the bus decide which bar is visible.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import display.MediaDisplayEvent;

import util.Logger;

import app.main.MainControlFragment;
import ui.video.FileFragment;
import ui.video.VideoToAudioFragment;

import player2.PlayerManager;

public class ActivityFile extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Fragments are added only on first creation, since the fragment manager restores them
        // itself after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FileFragment.newInstance(), FileFragment.class.getName())
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // Applies the player's current display state right away instead of waiting for the next
        // bus event.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    public BaseFragment getFileFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } catch (Exception e) {
            Logger.d("FileActivity", e);
        }
        return null;
    }

    /** Back goes up the browsed folders first; at the top it closes the screen. */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getFileFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 42 with RESULT_OK is passed to the file fragment; a cancelled result is
        // dropped.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                getFileFragment().onActivityResult(requestCode, resultCode, data);
            } else {
                return;
            }
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // State 3 shows the video controller bar, state 4 shows the main control bar, and any
        // other state hides both.
        switch (event.getDisplay().getState()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }
}
