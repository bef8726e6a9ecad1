/*
 * Overflow menu for video lists; its items depend on the mode chosen at construction and on
 * whether the host is MainActivity. buildItems puts the list together. onMenuItemClick first
 * dismisses, then acts on the item's title id: it starts the edit, settings or remove-ads screens,
 * reopens a sort or view-as popup on the same anchor, posts a RefreshEvent, shows a delete dialog
 * for recent plays, or looks up the last played video in the background and plays it on the main
 * thread.
 */
package app.video.dialog;

import com.prisario.billing.activity.RemoveAdsActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import app.player.common.MediaItemUtils;
import app.player.common.VideoPlayHelper;
import app.drawable.MediaSetUtil;
import app.drawable.AdManager;
import app.dialog.DeleteDialog;
import data.MediaLibrary;
import util.ToastUtil;
import util.MainHandler;
import executor.BackgroundExecutor;
import app.bus.EventBus;
import app.event.RefreshEvent;
import selection.MediaSelection;
import app.popup.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class VideoListMenu2 extends VideoListPopup {
    private int mode;

    public VideoListMenu2(BaseActivity activity, int mode) {
        super(activity, false);
        this.mode = mode;
        // mode must be set before this call, because setupMenu builds the items and buildItems
        // reads mode.
        setupMenu();
    }

    @Override
    protected List<MenuItem2> buildItems() {
        // Example: mode 0 in MainActivity gives edit, last play, view as, sort by, refresh,
        // settings; mode 2 elsewhere gives only remove recent and settings.
        ArrayList<MenuItem2> list = new ArrayList<>();
        if (mode != 2) list.add(MenuItem2.create(R.string.menu_list_video_edit));
        if (activity instanceof MainActivity) list.add(MenuItem2.create(R.string.video_menu_last_play));
        if (mode == 0) list.add(MenuItem2.createSubMenu(R.string.view_as));
        if (mode != 2) {
            list.add(MenuItem2.createSubMenu(R.string.sort_by));
            list.add(MenuItem2.create(R.string.video_menu_refresh));
        }
        if (mode == 2) {
            list.add(MenuItem2.create(R.string.video_menu_remove_recent));
        }
        list.add(MenuItem2.create(R.string.slidingmenu_setting));
        return list;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // Dismissed for every item, including those that open another menu on the same anchor.
        dismiss();
        switch (item.getTitleId()) {
            case R.string.menu_list_video_edit: {
                // The library is checked first; on an empty result only the toast shows, and the
                // interstitial block is never set.
                List<MediaItem> list = MediaLibrary.queryItems(1, MediaSetUtil.createSongsSet(activity, -1), true);
                if (list.size() == 0) {
                    ToastUtil.show(activity, R.string.no_video_file_tips_main);
                    return;
                }
                // The edit item is never built in mode 2, so the else branch runs for mode 1 or
                // any other value except 0 and 2.
                if (mode == 0) {
                    VideoEditActivity.launch(activity, MediaSetUtil.createSongsSet(activity, -1));
                } else {
                    AndroidUtil.start(activity, VideoFolderEditActivity.class);
                }
                AdManager.setInterstitialBlocked(true);
                break;
            }
            case R.string.remove_ads:
            case R.string.vip_title:
                RemoveAdsActivity.start((BaseActivity) activity);
                break;
            case R.string.slidingmenu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
            case R.string.sort_by:
                // Mode 2 never builds this item; any mode other than 0 or 1 shows no dialog at
                // all.
                if (mode == 0) {
                    new VideoSortMenuDialog((BaseActivity) activity).show(anchor);
                }
                if (mode == 1) {
                    new VideoFolderSortDialog((BaseActivity) activity).show(anchor);
                }
                break;
            case R.string.video_menu_last_play: {
                // The query runs on the background executor, and playback is posted through
                // MainHandler so it starts on the main thread.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> list = MediaLibrary.queryItems(1, new MediaSet(-2), true);
                        if (list.isEmpty()) {
                            ToastUtil.show(activity, R.string.none_last_play_video);
                        } else {
                            MediaItem item = list.get(0);
                            // The playlist is built around the first result, and the same first
                            // item is passed as the start position.
                            final List<MediaItem> playlist = MediaItemUtils.createPlayList(item);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayHelper.playVideoListAt(activity, playlist, list.get(0));
                                }
                            });
                        }
                    }
                });

                break;
            }
            case R.string.video_menu_refresh:
                EventBus.getInstance().post(new RefreshEvent());
                break;
            case R.string.video_menu_remove_recent: {
                DeleteDialog.newInstance(4,
                        new MediaSelection().setMediaSet(MediaSetUtil.createRecentPlaySet(activity, 1))).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            }
            case R.string.view_as:
                new ViewAsMenu((BaseActivity) activity).show(anchor);
                break;
        }
    }
}
