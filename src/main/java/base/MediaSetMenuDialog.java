/*
 * Builds the bottom-sheet menu for a folder of videos and runs the chosen action on the whole
 * folder. newInstance stores the set in the Bundle, readArguments restores it, and the title and
 * entries are built from it, with Rename shown only for sets that are not read-only. Actions that
 * need the folder's items query MediaLibrary on the background executor. For share, play, play as
 * audio and lock, the result is handed back to the main thread through MainThreadExecutor before
 * the UI or player is touched. Hide, rename, details and delete open their dialogs directly with
 * the set.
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

import app.drawable.ShareUtils;
import app.player.PlayerController;
import app.dialog.DeleteDialog;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoFolderInfoDialog;
import data.MediaLibrary;
import selection.MediaSelection;
import executor.BackgroundExecutor;

public class MediaSetMenuDialog extends BottomMenuDialog {
    /**
     * Folder this menu acts on, restored from the "mediaSet" argument and read by every action.
     */
    private MediaSet mediaSet;

    @Override
    public void readArguments(Bundle bundle) {
        mediaSet = bundle.getParcelable("mediaSet");
    }

    @Override
    protected String getTitle() {
        return mediaSet.getLabel();
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.play_as_audio, R.drawable.vector_dialog_as_audio_play));
        menuItems.add(MenuItem2.create(R.string.hide_from_list, R.drawable.vector_dialog_hide_from_list));
        menuItems.add(MenuItem2.create(R.string.lock_in_private_folder, R.drawable.vector_dialog_lock_in_folder));
        menuItems.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_video_dialog_add_to_playlist));
        // Read-only sets skip Rename, so the menu has seven entries for them and eight otherwise.
        if (!mediaSet.isReadOnly()) {
            menuItems.add(MenuItem2.create(R.string.rename, R.drawable.vector_dialog_rename));
        }
        menuItems.add(MenuItem2.create(R.string.share, R.drawable.vector_dialog_share));
        menuItems.add(MenuItem2.create(R.string.details, R.drawable.vector_dialog_details));
        menuItems.add(MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // Dismissed before the switch, so the sheet closes for every choice before any dialog or
        // query starts.
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.add_to_list:
                // Items are queried off the main thread with true as the third argument. The
                // playlist screen is started from that background thread, with no main-thread hop.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, true);
                        VideoPlayListActivity.startWithItems(hostActivity, mediaItems);
                    }
                });
                break;
            case R.string.share:
                // Query the items in the background, then continue on the UI thread
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Share passes false as the third argument, where the other queries in
                        // this class pass true.
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, false);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                ShareUtils.share(hostActivity, mediaItems);
                            }
                        });
                    }
                });
                break;
            case R.string.play:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, true);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // An empty folder shows a toast and returns here, so
                                // mediaItems.get(0) below always has an element.
                                if (mediaItems.isEmpty()) {
                                    ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                                    return;
                                }
                                // The tag comes from the set and the first item, and playback
                                // starts at index 0.
                                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(mediaSet, mediaItems.get(0)));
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
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, true);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaItems.isEmpty()) {
                                    ToastUtil.show(hostActivity, R.string.video_list_is_empty);
                                    return;
                                }
                                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(mediaSet, mediaItems.get(0)));
                                // Queues the whole list from its first item through queueVideoList
                                // rather than playing it as video.
                                VideoPlayHelper.queueVideoList(hostActivity, mediaItems, mediaItems.get(0));
                            }
                        });

                    }
                });
                break;
            case R.string.hide_from_list:
                VideoDialogs.showFolderHideFromSetDialog(hostActivity, mediaSet);
                break;
            case R.string.rename:
                VideoDialogs.showVideoFolderRenameDialog((BaseActivity) hostActivity, mediaSet);
                break;
            case R.string.lock_in_private_folder:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> mediaItems = MediaLibrary.queryItems(1, mediaSet, true);
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The queried list is cast to ArrayList for the lock dialog.
                                // Unlike play, an empty result is passed on without a toast.
                                VideoDialogs.showLockMediaDialog(hostActivity, (ArrayList<MediaItem>) mediaItems, 1);
                            }
                        });
                    }
                });
                break;
            case R.string.details:
                VideoFolderInfoDialog.newInstance(mediaSet).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
            case R.string.video_delete:
                // Delete selects the whole set rather than single items, with type 1 as in the
                // item menu.
                DeleteDialog.newInstance(1, new MediaSelection().setMediaSet(mediaSet)).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Only the set is passed, under the key readArguments reads.
     */
    public static MediaSetMenuDialog newInstance(MediaSet mediaSet) {
        MediaSetMenuDialog dialog = new MediaSetMenuDialog();
        Bundle argument = new Bundle();
        argument.putParcelable("mediaSet", mediaSet);
        dialog.setArguments(argument);
        return dialog;
    }
}
