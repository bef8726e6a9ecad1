package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;
import app.player.AudioController;
import music.MusicChangedEvent;
import playback.MusicStateEvent;

/**
 * Drive mode: the current song in large type with large previous, play/pause and next buttons,
 * kept on screen while it is open.
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView artistText;
    private ImageView playPauseButton;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityDriveMode.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // The screen must not dim or lock while driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleText = findViewById(R.id.drive_title);
        artistText = findViewById(R.id.drive_artist);
        playPauseButton = findViewById(R.id.drive_play_pause);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.drive_previous).setOnClickListener(this);
        findViewById(R.id.drive_next).setOnClickListener(this);
        findViewById(R.id.drive_back).setOnClickListener(this);
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(AudioController.getInstance().isPlaying(), 0));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        MediaItem item = event.getItem();
        if (item != null) {
            titleText.setText(item.getTitle());
            artistText.setText(item.getArtist());
        }
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        if (!event.isVideo()) {
            playPauseButton.setSelected(event.isPlaying());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drive_play_pause) {
            AudioController.getInstance().togglePlayPause();
        } else if (id == R.id.drive_previous) {
            AudioController.getInstance().playPrevious();
        } else if (id == R.id.drive_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.drive_back) {
            AndroidUtil.end(this);
        }
    }
}
