/*
 * Shows the videos of one MediaSet, which start passes as the key_video_set intent extra. bindView
 * reads the set and sets up the toolbar with a back button and the set's label. It then adds a
 * VideoListFragment for that set beside the music and video controllers and applies the current
 * display state. The menu's more button opens VideoListMenuDialog for the same set, so the whole
 * screen works from the one set read in bindView.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import app.main.MainControlFragment;

import ui.video.VideoListFragment;
import ui.video.VideoToAudioFragment;

import player2.PlayerManager;

import app.video.dialog.VideoListMenuDialog;

import app.theme.ThemeManager;

import display.MediaDisplayEvent;

import config.AppConfig;

public class VideoPlayListSeconderyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in bindView; when the extra is absent it stays null, the title reads
     * Unknown, and null is passed to the fragment and the menu dialog.
     */
    private MediaSet mediaSet;

    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, VideoPlayListSeconderyActivity.class);
        intent.putExtra("key_video_set", mediaSet);
        context.startActivity(intent);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // At most one controller container is visible for each state; this is driven both by the
        // bus and by bindView's direct call.
        switch (mediaDisplayEvent.getDisplay().getState()) {
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        CustomToolbarLayout layout;
        this.mediaSet = (MediaSet) this.getIntent().getParcelableExtra("key_video_set");
        layout = (CustomToolbarLayout) this.findViewById(R.id.custom_toolbar_layout);
        // The navigation icon calls onBackPressed, so it behaves like the system back key.
        layout.setup(this, this.getString(R.string.tab_video_title), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                VideoPlayListSeconderyActivity.this.onBackPressed();
            }
        });
        layout.setTitle(this.mediaSet != null ? this.mediaSet.getLabel() : "Unknown");
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them.
        if (bundle == null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, VideoListFragment.newInstance(this.mediaSet, false), VideoListFragment.class.getName()).replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName()).replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }

        // Syncs the containers with the player's present state instead of waiting for a bus event.
        this.onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_play_list_secendery_activity;
    }

    @Override
    public void onClick(View view) {
        // Only the more button is handled here; it opens the set's menu popup anchored at the
        // tapped view.
        if (view.getId() == R.id.main_title_image_more) {
            new VideoListMenuDialog(this, this.mediaSet).show(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_video_list_secendery, menu);
        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        View moreView = menu.findItem(R.id.menu_more).getActionView().findViewById(R.id.main_title_image_more);
        if ((moreView instanceof ImageView)) {
            moreView.setOnClickListener(this);
        }
        ThemeManager.getInstance().applyTheme(moreView);
        // Unlike the playlist screen, the app wall here depends only on the config flag.
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.appWallEnabled);
        ThemeManager.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            // The app wall is refreshed 100 ms after the menu is built, and only when its action
            // view exists.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.refresh();
                }
            }, 100);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
