/*
 * Shows the videos of one MediaSet in a selectable list and runs delete, lock or unhide, and a
 * further menu on the selected items. The set comes from the "KEY_EDIT_SET" extra, or from
 * MediaSetUtil.createSongsSet(this, 1) when that is absent. A VideoListFragment built from the set
 * holds the selection in its adapter, and updateTitle shows the selected count in the toolbar.
 * Each toolbar action sets the PlayQueue active flag before checking that something is selected,
 * and onDestroy resets the PlayQueue.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.dialog.DeleteDialog;
import util.ToastUtil;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoItemMenu;
import ui.video.VideoListFragment;
import app.drawable.MediaSetUtil;
import app.subtitle.PlayQueue;
import selection.MediaSelection;
import app.theme.ThemeManager;

import java.util.ArrayList;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbar;
    private VideoListFragment listFragment;
    private MediaSet mediaSet;
    /**
     * Static flag that launch sets and nothing here clears; bindView uses it to decide whether to
     * reuse a restored fragment.
     */
    private static boolean fromLaunch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
        }
        if (mediaSet == null) {
            mediaSet = MediaSetUtil.createSongsSet(this, 1);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setup(this, getString(R.string.select_media, 0), R.drawable.vector_menu_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtil.end(VideoEditActivity.this);
            }
        });
        listFragment = VideoListFragment.newInstance(mediaSet,true);
        // A fresh start, or a restore without a prior launch call, adds the new fragment.
        // Otherwise the fragment found under the class-name tag is reused so its selection
        // survives; if none is found, the field keeps the instance created above.
        if (savedInstanceState == null || !fromLaunch) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, listFragment, VideoListFragment.class.getName()).commitAllowingStateLoss();
        } else {
            VideoListFragment restored = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
            if (restored != null) {
                listFragment = restored;
            }
        }

    }

    public static void launch(Context context, MediaSet mediaSet) {
        fromLaunch = true;
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        context.startActivity(intent);
    }

    public void updateTitle(int selectSize) {
        // Counts 0 and 1 use the singular string and any other count the plural one, e.g. 3 gives
        // select_medias.
        if (selectSize == 1 || selectSize == 0) {
            toolbar.setTitle(getString(R.string.select_media, selectSize));
        } else {
            toolbar.setTitle(getString(R.string.select_medias, selectSize));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking items. Each action view gets this
        // activity as its click listener, so onClick tells the actions apart by view id.
        menu.clear();
        // -14 identifies the private video set
        getMenuInflater().inflate(mediaSet.getId() == -14 ? R.menu.menu_private_video_editor : R.menu.menu_activity_video_editor, menu);
        View itemSafe = menu.findItem(R.id.menu_safe).getActionView();
        itemSafe.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(itemSafe);
        View itemDelete = menu.findItem(R.id.menu_delete).getActionView().findViewById(R.id.iv_delete);
        itemDelete.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(itemDelete);
        View more = menu.findItem(R.id.menu_more).getActionView().findViewById(R.id.main_title_image_more);
        more.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(more);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Deletion needs a non-empty selection and passes the DeleteDialog a copy of the
                // selected items.
                PlayQueue.getInstance().setActive(false);
                VideoListFragment.VideoListAdapter videoAdapter = listFragment.adapter;
                if ((videoAdapter == null) || (videoAdapter.getSelectedItems().size() == 0)) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                DeleteDialog deleteDialog = DeleteDialog.newInstance(1, new MediaSelection().setItems(new ArrayList<>(listFragment.adapter.getSelectedItems())));
                deleteDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.menu_safe:
                // For the set with id -14 the selection is unhidden; for any other set it is
                // locked. Both dialogs get a copy of the selection.
                PlayQueue.getInstance().setActive(false);
                VideoListFragment.VideoListAdapter videoAdapter1 = listFragment.adapter;
                if ((videoAdapter1 == null) || (videoAdapter1.getSelectedItems().size() == 0)) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                if (mediaSet.getId() == -14) {
                    VideoDialogs.showUnhideMediaDialog(this, new ArrayList<>(videoAdapter1.getSelectedItems()), 1);
                } else {
                    VideoDialogs.showLockMediaDialog(this, new ArrayList<>(videoAdapter1.getSelectedItems()), 1);
                }
                break;
            case R.id.main_title_image_more:
                // Unlike delete and lock, this path marks the PlayQueue active before showing
                // VideoItemMenu, anchored on the tapped view.
                PlayQueue.getInstance().setActive(true);
                VideoListFragment.VideoListAdapter videoAdapter2 = listFragment.adapter;
                if ((videoAdapter2 == null) || (videoAdapter2.getSelectedItems().size() == 0)) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                new VideoItemMenu(this, mediaSet, videoAdapter2.getSelectedItems()).show(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared PlayQueue state that the toolbar actions changed while this screen was
        // open.
        PlayQueue.getInstance().reset();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
