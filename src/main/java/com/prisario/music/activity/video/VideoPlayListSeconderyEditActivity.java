/*
 * Lets the user pick videos from one media set and apply a bulk action to the picked ones: add
 * them to a playlist, remove them from the set, add them to set 3, hide or unhide them through a
 * dialog, or share them. The set comes in through the intent. interceptBeforeSetContentView
 * resolves it before bindView builds the list fragment from it and onContentViewReady checks its
 * id. The selection lives in the fragment's adapter, and each action reads it from there. Most
 * actions also switch the shared PlayQueue active flag, which is reset when the activity is
 * destroyed.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import data.MediaLibrary;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;

import util.ToastUtil;

import java.util.ArrayList;

import ui.video.VideoListFragment;

import app.subtitle.PlayQueue;

import app.video.dialog.VideoDialogs;

import app.player.PlayerController;

import executor.BackgroundExecutor;

import app.bus.EventBus;

import event.QueueChangedEvent;

public class VideoPlayListSeconderyEditActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatImageView doneButton;
    private VideoListFragment listFragment;
    private MediaSet mediaSet; // 当前编辑的歌单
    private CustomToolbarLayout toolbarLayout;

    /**
     * The set travels as an extra under "KEY_EDIT_SET", which interceptBeforeSetContentView reads
     * back with getParcelableExtra.
     */
    public static void start(Context context, MediaSet set) {
        Intent intent = new Intent(context, VideoPlayListSeconderyEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", set);
        context.startActivity(intent);
    }

    /**
     * Mirrors the "everything selected" flag on the done button. The select_media_done click reads
     * that state to decide whether to select or clear all. The title is then refreshed only when
     * the fragment, its adapter and its selection list all exist.
     */
    public void syncSelectState(boolean all) {
        doneButton.setSelected(all);
        if (listFragment != null && listFragment.adapter != null && listFragment.adapter.getSelectedItems() != null) {
            updateSelectedTitle(listFragment.adapter.getSelectedItems().size());
        }
    }

    public void updateSelectedTitle(int count) {
        // Counts 0 and 1 use the singular string and any other count uses the plural one. For
        // example, 0 gives select_media with 0, and 5 gives select_medias with 5.
        toolbarLayout.setTitle(count != 1 && count != 0 ? getString(R.string.select_medias, count) : getString(R.string.select_media, count));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Tints checkbox views for the theme first, then lets the base class handle the tag as
        // usual.
        ShareUtils.tintCheckBox(theme, tag, view);
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // Starts with a count of 0 because nothing is selected yet. The back icon closes the
        // activity through AndroidUtil.end.
        toolbarLayout.setup(this, getString(R.string.select_media, 0), R.drawable.vector_menu_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtil.end(VideoPlayListSeconderyEditActivity.this);
            }
        });
        // The layout is inflated with no parent, so its root layout params are dropped. It is
        // themed by hand here, and explicit toolbar params are then passed to addView.
        View titleLayout = getLayoutInflater().inflate(R.layout.layout_video_play_list_edit_title, null);
        ThemeManager.getInstance().applyTheme(titleLayout, this);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END; // 标题靠右并垂直居中
        toolbarLayout.getToolbar().addView(titleLayout, params);

        doneButton = findViewById(R.id.select_media_done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.hide).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        // A new fragment is always built. On a fresh start it is attached. After recreation, the
        // instance the fragment manager restored under the class-name tag replaces it, so the
        // actions read the selection the user actually sees.
        listFragment = VideoListFragment.newInstance(mediaSet, true);
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, listFragment, VideoListFragment.class.getName()).commitAllowingStateLoss();
        } else {
            VideoListFragment restored = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
            if (restored != null) {
                listFragment = restored;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_play_list_item_edit;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // The set must be known before the content view exists, because bindView and
        // onContentViewReady both read it. Without an extra, a set is created with
        // createSongsSet(this, 1).
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
        }
        if (mediaSet == null) {
            mediaSet = MediaSetUtil.createSongsSet(this, 1);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every action except select_media_done shows select_videos_is_blank and returns when
        // nothing is selected. Add, favorite and share set PlayQueue active to true, while delete
        // and hide set it to false.
        switch (v.getId()) {
            case R.id.add: {
                PlayQueue.getInstance().setActive(true);
                if (listFragment != null && listFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                VideoPlayListActivity.startWithItems(this, listFragment.adapter.getSelectedItems());
                break;
            }
            case R.id.delete:
                PlayQueue.getInstance().setActive(false);
                if (listFragment != null && listFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // 后台从当前列表中移除选中的视频
                BackgroundExecutor.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (MediaLibrary.removeFromSet(mediaSet.getId(), listFragment.adapter.getSelectedItems())) {
                            ToastUtil.show(VideoPlayListSeconderyEditActivity.this, R.string.remove_success);
                            EventBus.getInstance().post(QueueChangedEvent.create(1, mediaSet.getId()));
                        } else {
                            ToastUtil.show(VideoPlayListSeconderyEditActivity.this, R.string.remove_fail);
                        }
                    }
                });
                break;
            case R.id.favorite: {
                PlayQueue.getInstance().setActive(true);
                if (listFragment != null && listFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // addToSet returns how many items were added. A nonzero count shows set_fav_tips,
                // and zero shows list_contains_video. The player is notified only when the count
                // is above zero.
                int count = MediaLibrary.addToSet(3, listFragment.adapter.getSelectedItems());
                ToastUtil.show(this, count != 0 ? R.string.set_fav_tips : R.string.list_contains_video);
                if (count > 0) {
                    PlayerController.getInstance().notifyMusicListChanged();
                }
                break;
            }
            case R.id.hide:
                PlayQueue.getInstance().setActive(false);
                if (listFragment != null && listFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // A set id of -14 opens the unhide dialog, and any other id opens the lock dialog.
                // Both get a fresh ArrayList copy of the selection.
                if (mediaSet.getId() == -14) {
                    VideoDialogs.showUnhideMediaDialog(this, new ArrayList<>(listFragment.adapter.getSelectedItems()), 1);
                } else {
                    VideoDialogs.showLockMediaDialog(this, new ArrayList<>(listFragment.adapter.getSelectedItems()), 1);
                }
                break;
            case R.id.select_media_done:
                // Selects all items when the button is not selected, and clears the selection when
                // it is. syncSelectState later updates the button state.
                listFragment.selectAll(!doneButton.isSelected());
                break;
            case R.id.share:
                PlayQueue.getInstance().setActive(true);
                if (listFragment != null && listFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                ShareUtils.share(this, listFragment.adapter.getSelectedItems());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        if (mediaSet.getId() == 3) { // 当前在我的收藏
            // In set 3 the favorite button is greyed out and never gets a click listener, so the
            // favorite case in onClick is reachable only from other sets.
            LinearLayout collectContainer = findViewById(R.id.favorite);
            ImageView collectIcon = (ImageView) collectContainer.getChildAt(0);
            collectIcon.setColorFilter(0x61000000);
            TextView collectText = (TextView) collectContainer.getChildAt(1);
            collectText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getDisabledTextColor());
        } else {
            findViewById(R.id.favorite).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the PlayQueue state that the actions switched on or off while this screen was
        // open.
        PlayQueue.getInstance().reset();
    }
}
