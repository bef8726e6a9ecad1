/*
 * Builds the overflow menu of the video list with an edit entry and a sort entry. Edit posts a
 * select-mode event with 1 as its second value, where the download menu posts 0. Sort opens
 * VideoSortMenuDialog at the same anchor as this popup.
 */
package video.dialog;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;

import app.video.dialog.VideoListPopup;
import app.video.dialog.VideoSortMenuDialog;

import event.SelectModeEvent;

import app.popup.MenuItem2;

public class VideoListPopupMenu extends VideoListPopup {

    public VideoListPopupMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<MenuItem2> buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.menu_list_video_edit));
        items.add(MenuItem2.create(R.string.sort_by));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Cases match the string ids from buildItems. Any other id does nothing.
        switch (menuItem.getTitleId()) {
            case R.string.menu_list_video_edit:
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(true, 1));
                break;
            case R.string.sort_by:
                // This popup is already dismissed, and the sort dialog reuses its anchor view so
                // it appears in the same place.
                new VideoSortMenuDialog((BaseActivity) activity).show(anchor);
                break;
        }
    }

}
