/*
 * Hosts the detail screen for one MediaSet, with two bottom control areas that swap according to
 * player display events. Only on first creation does it resolve the set from the launching intent
 * and commit the detail, main-control and video-to-audio fragments. After recreation the fragment
 * manager restores those fragments and mediaSet stays null. The floating button and index view
 * start hidden and are handed to the detail fragment, after a post, through
 * resetFloatingViewState.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import app.drawable.MediaSetUtil;

import app.main.AlbumDetailFragment;
import app.main.MainControlFragment;

import app.theme.Theme;

import app.bus.Subscribe;

import display.MediaDisplayEvent;

import player2.PlayerManager;

import ui.video.VideoToAudioFragment;

public class ActivityAlbumMusic extends BaseActivity {
    private MediaSet mediaSet;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    /**
     * Passes the set as a parcelable under KEY_MUSIC_SET, which resolveMediaSet reads as its
     * second choice.
     */
    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", mediaSet);
        context.startActivity(intent);
    }

    /**
     * Tries three sources in order: JSON in extra_data when extra_type is "music_set", then the
     * KEY_MUSIC_SET parcelable, then MediaSetUtil.createSongsSet(this, 0). An intent built by
     * start() has no extra_type, so the JSON step yields null and the parcelable is used.
     */
    private MediaSet resolveMediaSet(Intent intent) {
        String type = intent.getStringExtra("extra_type");
        String data = intent.getStringExtra("extra_data");
        MediaSet from = "music_set".equals(type) ? MediaSetUtil.fromJson(data) : null;
        if (from == null) {
            from = intent.getParcelableExtra("KEY_MUSIC_SET");
        }
        if (from == null) {
            from = MediaSetUtil.createSongsSet(this, 0);
        }
        return from;
    }

    @Override
    public boolean isUseBlackStatusTextBar(Theme theme) {
        // Returns false only for set ids -5, -4 and -8; a null mediaSet, as after recreation, or
        // any other id defers to the base class.
        return this.mediaSet == null || (this.mediaSet.getId() != -5 && this.mediaSet.getId() != -4 && this.mediaSet.getId() != -8) ? super.isUseBlackStatusTextBar(theme) : false;
    }

    /**
     * setVisibility arguments are the View constants 0 (VISIBLE) and 8 (GONE). State 3 shows only
     * the video controls and returns early. State 4 shows the main controls, and every other state
     * hides them. Both of those paths then fall through to hide the video controls.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplay) {
        switch (mediaDisplay.getDisplay().getState()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(8);
                findViewById(R.id.video_control_container).setVisibility(0);
                return;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(0);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(8);

        }
        findViewById(R.id.video_control_container).setVisibility(8);
    }

    @Override
    protected void bindView(View view, Bundle savedInstance) {
        floatingButton = (CustomFloatingActionButton) view.findViewById(R.id.main_float_button);
        floatingButton.setVisibility(8);

        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        // Pads the root with the left, right and bottom system insets but zero on top, leaving the
        // top edge unpadded.
        view.findViewById(R.id.root).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        });

        // On recreation the fragment manager has already restored these fragments, so replacing
        // them again would duplicate work.
        if (savedInstance == null) {
            mediaSet = resolveMediaSet(getIntent());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, AlbumDetailFragment.newInstance(mediaSet), AlbumDetailFragment.class.getSimpleName()).replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).replace(R.id.video_control_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName()).commit();
        }

        // Applies the player's current display state now rather than waiting for the next event.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
        resetFloatingViewState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    public void resetFloatingViewState() {
        // Posted so the lookup runs on a later pass of the main loop, after bindView returns,
        // instead of while the transaction queued by commit() may not have executed yet.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    // The detail fragment decides how the button and index view behave.
                    fragment.updateFloatButton(floatingButton, locationView);
                    return;
                }
                // With no fragment in the container, the button is detached from any list and the
                // index view stays hidden.
                floatingButton.attachToRecyclerView(null, null);
                locationView.setAllowShown(false);
            }
        });
    }
}
