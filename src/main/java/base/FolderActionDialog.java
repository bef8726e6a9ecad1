/*
 * Action menu for one or more selected media folders, offering hide, add to playlist and share.
 * The folder list is passed through ArgumentStore rather than the Bundle, and readArguments reads
 * it back before the views are built so the title can show the folder count. Add and share collect
 * every item of every folder on a background executor. Share then returns to the main thread to
 * open sharing, while add checks a click throttle before opening the playlist screen.
 */
package base;

import android.os.Bundle;

import app.drawable.ClickThrottle;
import app.drawable.ShareUtils;
import app.subtitle.PlayQueue;
import app.video.dialog.VideoDialogs;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.mine.videoplayer.R;

import data.MediaLibrary;

import util.ArgumentStore;
import util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class FolderActionDialog extends BottomMenuDialog {

    private List<MediaSet> mediaSets;

    public static FolderActionDialog newInstance(ArrayList<MediaSet> mediaSets) {
        FolderActionDialog dialog = new FolderActionDialog();
        // An empty Bundle is still set so that getArguments is non-null and readArguments runs
        // when the content view is created.
        dialog.setArguments(new Bundle());
        // The list itself is stored under the "mediaSets" key, which readArguments reads back with
        // the same key.
        ArgumentStore.put("mediaSets", mediaSets);
        return dialog;
    }

    @Override
    protected List createMenuItems() {
        ArrayList<MenuItem2> menus = new ArrayList<>();
        menus.add(MenuItem2.create(R.string.hide_from_list, R.drawable.vector_dialog_hide_from_list));
        menus.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_video_dialog_add_to_playlist));
        menus.add(MenuItem2.create(R.string.share, R.drawable.vector_dialog_share));
        return menus;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The menu is dismissed before any action runs, so each action uses the activity rather
        // than this dialog's views.
        dismiss();
        int titleRes = menuItem.getTitleRes();
        // Actions are chosen by the item's title resource, so each title used in createMenuItems
        // needs a matching branch here.
        if (titleRes == R.string.add_to_list) {
            executor.BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List items = new ArrayList<>();
                    // Items from all folders are concatenated in folder order.
                    for (int i = 0; i < mediaSets.size(); i++) {
                        items.addAll(MediaLibrary.queryItems(1, mediaSets.get(i), true));
                    }
                    // The playlist screen is not opened when ClickThrottle reports the call as too
                    // soon.
                    if (ClickThrottle.isNotTooSoon()) {
                        VideoPlayListActivity.startWithItems(activity, items);
                    }
                }
            });
        } else if (titleRes == R.string.hide_from_list) {
            PlayQueue.getInstance().setActive(false);
            VideoDialogs.showFolderHideFromListDialog(activity, mediaSets);
        } else if (titleRes == R.string.share) {
            executor.BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List items = new ArrayList<>();
                    for (int i = 0; i < mediaSets.size(); i++) {
                        items.addAll(MediaLibrary.queryItems(1, mediaSets.get(i), true));
                    }
                    // Sharing is posted to the main thread once the background query has finished.
                    util.MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ShareUtils.share(activity, items);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        mediaSets = (List<MediaSet>) ArgumentStore.get("mediaSets", false);
    }

    @Override
    protected String getTitle() {
        // The title is the plural folder string formatted with the number of folders, for example
        // 3 for three selected folders. It relies on mediaSets already being set, which
        // readArguments does before initTitleView runs.
        return ((BaseActivity) activity).getString(R.string.video_folder_count_multiple, ListUtil.size(mediaSets));
    }

}
