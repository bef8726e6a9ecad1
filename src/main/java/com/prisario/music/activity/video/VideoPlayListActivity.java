/*
 * Playlist screen that hosts VideoPlaylistFragment beside music and video controller fragments. It
 * runs in two modes. Opened by start, it is the plain playlist view. Opened by startWithItem or
 * startWithItems, the items travel through ArgumentStore under key_video_items and the screen is
 * titled as add to list. The items field is read in interceptBeforeSetContentView, ahead of
 * bindView and onCreateOptionsMenu, which both use its nullness to pick the title and the visible
 * menu entries.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import util.ArgumentStore;
import util.ListUtil;

import java.util.List;

import app.main.MainControlFragment;

import ui.video.VideoToAudioFragment;
import ui.video.VideoPlaylistFragment;

import player2.PlayerManager;

import app.video.dialog.PlaylistActionDialog;

import app.dialog.PlaylistNameDialog;

import app.theme.ThemeManager;

import display.MediaDisplayEvent;

import config.AppConfig;

public class VideoPlayListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Non-null only when items were stored for this launch; null means the plain playlist mode.
     */
    private List items;
    private CustomToolbarLayout toolbarLayout;

    public static void start(Context context) {
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    public static void startWithItem(Context context, MediaItem mediaItem) {
        // A single item is wrapped in a list, so both launch paths store the same shape under the
        // key.
        ArgumentStore.put("key_video_items", ListUtil.asList(mediaItem));
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    public static void startWithItems(Context context, List<MediaItem> list) {
        ArgumentStore.put("key_video_items", list);
        AndroidUtil.start(context, VideoPlayListActivity.class);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Container visibility follows the display state on every bus event; bindView also calls
        // this directly with the current state.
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
        this.toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        CustomToolbarLayout customToolbarLayout = this.toolbarLayout;
        Context context = this;
        Resources resources;
        int i;
        // The title names the playlist screen when no items were passed, and add to list when they
        // were.
        if (this.items == null) {
            resources = getResources();
            i = R.string.slidingmenu_playlist;
        } else {
            resources = getResources();
            i = R.string.add_to_list;
        }
        customToolbarLayout.setup(context, resources.getString(i));
        // All three fragments are added in one transaction and only on a fresh start, since
        // restored state brings them back after recreation.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_container, VideoPlaylistFragment.newInstance(), VideoPlaylistFragment.class.getName()).replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName()).replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        // Builds an event from the player's current listener so the containers are correct before
        // any change is posted.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_play_list;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // Read here, before bindView, so that the title and the menu can depend on it.
        this.items = (List) ArgumentStore.get("key_video_items", false);
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The more button opens the playlist action popup anchored at the tapped view; the add
            // button opens the name dialog.
            case R.id.main_title_image_more:
                new PlaylistActionDialog(this).show(view);
                return;
            case R.id.menu_add:
                PlaylistNameDialog.newInstance(3, 1).show(getSupportFragmentManager(), VideoPlayListActivity.class.getName());
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_play_list_activity, menu);
        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        View findViewById = menu.findItem(R.id.menu_more).getActionView().findViewById(R.id.main_title_image_more);
        if (findViewById instanceof ImageView) {
            findViewById.setOnClickListener(this);
        }
        ThemeManager.getInstance().applyTheme(findViewById);
        // The more entry is shown only in plain playlist mode.
        menu.findItem(R.id.menu_more).setVisible(this.items == null);
        ThemeManager.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            // The app wall view is refreshed 100 ms after the menu is built, and only when the
            // action view exists.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.refresh();
                }
            }, 100);
        }
        // The app wall needs both plain mode and the appWallEnabled config flag.
        menu.findItem(R.id.menu_appwall).setVisible(this.items == null && AppConfig.appWallEnabled);
        View actionView = menu.findItem(R.id.menu_add).getActionView();
        if (actionView instanceof ImageView) {
            ((ImageView) actionView).setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1, 1));
            actionView.setOnClickListener(this);
        }
        // The add item is tinted and given a click listener above, yet it is hidden here in both
        // modes.
        menu.findItem(R.id.menu_add).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
}
