/*
 * Overflow menu for a video set screen. buildItems lists the entries and adds the last-played
 * entry only when the host is MainActivity. onMenuItemClick dispatches on each entry's string
 * resource id. The view-mode and sort sub-menus open as new popups at this menu's anchor, and
 * refresh is broadcast as a RefreshEvent on the EventBus.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import executor.BackgroundExecutor;
import app.drawable.AdManager;
import app.bus.EventBus;
import data.MediaLibrary;
import app.popup.MenuItem2;
import util.MainHandler;
import util.ToastUtil;
import app.event.RefreshEvent;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import app.player.common.VideoPlayHelper;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MediaSetMenu extends VideoListPopup {
    private MediaSet mediaSet;

    public MediaSetMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        setupMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        switch (item.getTitleId()) {
            case R.string.menu_list_video_edit:
                // The item query runs on the click thread. An empty set gets a toast instead of
                // the editor, and interstitial ads are blocked only when the editor actually
                // opens.
                List<MediaItem> items = MediaLibrary.queryItems(1, mediaSet, true);
                if (items.size() == 0) {
                    ToastUtil.show(activity, R.string.no_video_file_tips_main);
                } else {
                    VideoEditActivity.launch(activity, mediaSet);
                    AdManager.setInterstitialBlocked(true);
                }
                break;
            case R.string.view_as:
                new ViewAsMenu((BaseActivity) activity).show(anchor);
                break;
            case R.string.sort_by:
                new VideoSortMenuDialog((BaseActivity) activity).show(anchor);
                break;
            case R.string.video_menu_refresh:
                EventBus.getInstance().post(new RefreshEvent());
                break;
            case R.string.video_menu_last_play:
                // Both queries run on the background executor, and the result is handled on the
                // main thread through MainHandler because it shows toasts and starts playback.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> playedItems = MediaLibrary.queryItems(1, new MediaSet(-9), false);
                        List<MediaItem> lastPlayVideos = MediaLibrary.queryItems(1, new MediaSet(-2), false);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty last-played list gives a toast. If the first
                                // last-played video is in the played list, the whole played list
                                // is queued at it; otherwise the last-played list is queued at its
                                // first entry. Example: played [A,B,C] with last [B] queues A,B,C
                                // at B, and last [D] queues the last list at D.
                                if (lastPlayVideos.isEmpty()) {
                                    ToastUtil.show(activity, R.string.none_last_play_video);
                                } else if (!playedItems.isEmpty() && playedItems.contains(lastPlayVideos.get(0))) {
                                    VideoPlayHelper.playVideoListAt(activity, playedItems, lastPlayVideos.get(0));
                                } else
                                    VideoPlayHelper.playVideoListAt(activity, lastPlayVideos, lastPlayVideos.get(0));
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        if (activity instanceof MainActivity)
            items.add(MenuItem2.create(R.string.video_menu_last_play));
        items.add(MenuItem2.create(R.string.menu_list_video_edit));
        items.add(MenuItem2.createSubMenu(R.string.view_as));
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        items.add(MenuItem2.create(R.string.video_menu_refresh));
        return items;
    }

}
