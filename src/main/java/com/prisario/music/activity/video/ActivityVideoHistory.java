/*
 * Hosts the recent-video list above the main control and video-to-audio fragments. It switches
 * their containers on MediaDisplayEvent states as ActivityUsbDevice does: state 3 shows the video
 * controller, state 4 the main control, and any other state neither.
 */
package com.prisario.music.activity.video;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import app.main.MainControlFragment;

import ui.video.RecentVideoFragment;
import ui.video.VideoToAudioFragment;

import display.MediaDisplayEvent;

import player2.PlayerManager;

public class ActivityVideoHistory extends BaseActivity {
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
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

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Fragments are added only on first creation; a recreated activity gets them back from the
        // fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, RecentVideoFragment.newInstance(), RecentVideoFragment.class.getName())
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // Applies the player's current display state once at start, before any bus event arrives.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_history_layout;
    }
}
