/*
 * Builds the overflow menu of the download list with edit, pause-all and resume-all entries. It
 * turns each tap into an event posted through AudioController instead of acting directly.
 * buildItems defines the entries by string id. onMenuItemClick dismisses the popup and maps the
 * tapped id to its event.
 */
package video.dialog;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;

import app.video.dialog.VideoListPopup;

import event.DownloadToggleEvent;
import event.SelectModeEvent;

import app.popup.MenuItem2;

public class DownloadListPopupMenu extends VideoListPopup {

    public DownloadListPopupMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<MenuItem2> buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.menu_list_video_edit));
        items.add(MenuItem2.create(R.string.video_download_pause_all));
        items.add(MenuItem2.create(R.string.video_download_resume_all));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Cases match the string ids from buildItems. Any other id does nothing.
        switch (menuItem.getTitleId()) {
            case R.string.menu_list_video_edit:
                // Enters select mode with 0 as the second value; the video list menu posts 1 in
                // the same event.
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(true, 0));
                break;
            case R.string.video_download_pause_all:
                // true means pause all; the resume entry below posts the same event with false.
                AudioController.getInstance().postCustomEvent(DownloadToggleEvent.create(true));
                break;
            case R.string.video_download_resume_all:
                AudioController.getInstance().postCustomEvent(DownloadToggleEvent.create(false));
                break;
        }
    }
}
