package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;
import app.main.MainControlFragment;
import display.MediaDisplayEvent;
import player2.PlayerManager;
import ui.video.VideoListFragment;
import ui.video.VideoToAudioFragment;

/**
 * Lists the videos of one folder or set (passed as "key_video_set") with the video list
 * fragment, under a title bar and above the music or video control bar.
 */
public class FolderVideoActivity extends BaseActivity implements View.OnClickListener {

    private MediaSet videoSet;

    public static void start(Activity activity, MediaSet mediaSet) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        intent.putExtra("key_video_set", mediaSet);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_video;
    }

    @Override
    protected void bindView(View rootView, Bundle bundle) {
        videoSet = (MediaSet) getIntent().getParcelableExtra("key_video_set");

        // title back.
        findViewById(R.id.video_back).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.video_title_text);
        textView.setText(videoSet != null ? videoSet.getName() : "Unknown");

        // On recreation the fragment manager restores the list and both control bars.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, VideoListFragment.newInstance(videoSet, false), VideoListFragment.class.getName())
                    .replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commit();
        }
        // Brings the control bars in line with the current playback before the first frame.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    /**
     * Display type 4 shows the music bar, 3 the video bar, anything else hides both.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        int type = event.getDisplay().getState();
        findViewById(R.id.music_controller_container).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_controller_container).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video_back) {
            AndroidUtil.end(FolderVideoActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }
}
