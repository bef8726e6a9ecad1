/*
 * Overflow menu for one video list, given as a MediaSet. buildItems lists the add, select,
 * view-as, sort-by and refresh entries. onMenuItemClick dismisses the popup first and then acts on
 * the tapped entry's title resource: it starts an activity, opens a submenu at the same anchor, or
 * posts a RefreshEvent.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.VideoPlayListSeconderyEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import app.player.common.MediaItemUtils;
import app.player.common.VideoPlayHelper;
import data.MediaLibrary;
import app.popup.MenuItem2;
import popup.SubMenuDialog;
import app.event.RefreshEvent;
import util.MainThreadExecutor;
import util.ToastUtil;
import executor.BackgroundExecutor;
import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoListMenuDialog extends VideoListPopup {
    /**
     * The list the menu acts on; it is read by buildItems and by the add and select actions.
     */
    private MediaSet mediaSet;

    public VideoListMenuDialog(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        // mediaSet must be set before setupMenu, because buildItems reads it.
        this.mediaSet = mediaSet;
        setupMenu();
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.add_videos));
        items.add(MenuItem2.create(R.string.main_menu_select));
        items.add(MenuItem2.createSubMenu(R.string.view_as));
        // The sort submenu is left out for a MediaSet whose id is -2; the other entries appear for
        // every set.
        if (mediaSet.getId() != -2) {
            items.add(MenuItem2.createSubMenu(R.string.sort_by));
        }
        items.add(MenuItem2.create(R.string.video_menu_refresh));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        switch (item.getTitleId()) {
            case R.string.add_videos:
                ActivityAddVideoToPlayList.start2(activity, mediaSet);
                break;
            case R.string.sort_by:
                // Both submenus open at this popup's anchor. The sort submenu changes the shared
                // video sort preferences, not anything held in mediaSet.
                SubMenuDialog subMenuDialog = new VideoSortMenuDialog((BaseActivity) activity);
                subMenuDialog.show(anchor);
                break;
            case R.string.view_as:
                SubMenuDialog viewAsMenu = new ViewAsMenu((BaseActivity) activity);
                viewAsMenu.show(anchor);
                break;
            case R.string.video_menu_last_play:
                // The query runs on BackgroundExecutor; only the play call is posted back to the
                // main thread through MainThreadExecutor.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the first item returned for MediaSet(-2) as the video to start; if
                        // there are no items, a toast is shown and nothing plays.
                        List list = MediaLibrary.queryItems(1, new MediaSet(-2), true);
                        if (list.isEmpty()) {
                            ToastUtil.show(activity, R.string.none_last_play_video);
                            return;
                        }
                        MediaItem currentPlay = (MediaItem) list.get(0);
                        // The queue is built around that item by MediaItemUtils.createPlayList,
                        // and playback starts at it.
                        List<MediaItem> queue = MediaItemUtils.createPlayList(currentPlay);

                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayHelper.playVideoListAt(activity, queue, currentPlay);
                            }
                        });
                    }
                });
                break;
            case R.string.main_menu_select:
                // The selection screen opens only when the set has at least one item; otherwise a
                // toast says there are no videos.
                if (MediaLibrary.queryItems(1, mediaSet, false).isEmpty()) {
                    ToastUtil.show(activity, R.string.no_video_file_tips_main);
                } else
                    VideoPlayListSeconderyEditActivity.start(activity, mediaSet);
                break;
            case R.string.video_menu_refresh:
                EventBus.getInstance().post(new RefreshEvent());
                break;
            case R.string.video_left_menu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
        }
    }
}
