/*
 * Builds the bottom-sheet menu for a video playlist set and runs the chosen action over its items.
 * The set travels in the Bundle under "videoSet" from newInstance to readArguments and supplies
 * the title through getName. Item-based actions query MediaLibrary on the background executor.
 * Play hands its result to the main thread, while add to list, share and play as audio act
 * straight from the background thread. Rename and delete open dialogs on the host's fragment
 * manager.
 */
package base;

import android.os.Bundle;

import app.player.common.MediaItemUtils;
import app.player.common.VideoPlayHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.mine.videoplayer.R;

import util.MainThreadExecutor;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DeleteDialog;
import app.dialog.PlaylistNameDialog;
import app.drawable.ShareUtils;
import app.player.PlayerController;
import data.MediaLibrary;
import selection.MediaSelection;
import executor.BackgroundExecutor;

public class VideoSetMenuDialog extends BottomMenuDialog {
    private MediaSet videoSet;

    @Override
    public void readArguments(Bundle bundle) {
        videoSet = bundle.getParcelable("videoSet");
    }

    @Override
    protected String getTitle() {
        return videoSet.getName();
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.play_as_audio, R.drawable.vector_dialog_as_audio_play));
        menuItems.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_video_dialog_add_to_playlist));
        // Set id 3 gets only Share after the two common entries, while any other id also gets
        // Rename and Delete. For example, id 7 shows five entries and id 3 shows three.
        if (videoSet.getId() != 3) {
            menuItems.add(MenuItem2.create(R.string.list_rename, R.drawable.vector_dialog_rename));
            menuItems.add(MenuItem2.create(R.string.share, R.drawable.vector_dialog_share));
            menuItems.add(MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        } else {
            menuItems.add(MenuItem2.create(R.string.share, R.drawable.vector_dialog_share));
        }
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.add_to_list:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, videoSet, true);
                        // An empty playlist shows a toast and returns before the playlist screen
                        // is started.
                        if (mediaItems.isEmpty()) {
                            ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                            return;
                        }
                        VideoPlayListActivity.startWithItems(hostActivity, mediaItems);
                    }
                });
                break;
            case R.string.share:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Share passes false as the third argument, where play, add and play as
                        // audio pass true.
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, videoSet, false);
                        if (mediaItems.isEmpty()) {
                            ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                            return;
                        }
                        ShareUtils.share(hostActivity, mediaItems);
                    }
                });
                break;
            case R.string.play:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, videoSet, true);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the main thread, so the toast and the get(0) below
                                // run there, and an empty list stops before indexing.
                                if (mediaItems.isEmpty()) {
                                    ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                                    return;
                                }
                                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(videoSet, mediaItems.get(0)));
                                VideoPlayHelper.playVideoIndex(hostActivity, mediaItems, 0);
                            }
                        });
                    }
                });
                break;
            case R.string.play_as_audio:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, videoSet, true);
                        // Here a null result is also caught before the first item is used for the
                        // tag and as the queue's start.
                        if (mediaItems == null || mediaItems.isEmpty()) {
                            ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                            return;
                        }
                        PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(videoSet, mediaItems.get(0)));
                        VideoPlayHelper.queueVideoList(hostActivity, mediaItems, mediaItems.get(0));
                    }
                });
                break;
            case R.string.list_rename:
                // Rename opens the playlist name dialog with the set and two fixed arguments of 1.
                PlaylistNameDialog.newRenameInstance(videoSet, 1, 1).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
            case R.string.video_delete:
                // Delete selects the whole set, passing type 3 where the folder and item menus
                // pass 1.
                DeleteDialog.newInstance(3, new MediaSelection().setMediaSet(videoSet)).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * The key must match the one readArguments reads; otherwise getParcelable returns null and
     * building the title fails.
     */
    public static VideoSetMenuDialog newInstance(MediaSet set) {
        VideoSetMenuDialog dialog = new VideoSetMenuDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("videoSet", set);
        dialog.setArguments(arguments);
        return dialog;
    }
}
