/*
 * Popup for choosing how video folders are sorted. buildItems checks the entry matching the stored
 * folder sort style. A tap dismisses the popup, saves the choice through applySortOrder and posts
 * a QueueChangedEvent. Choosing a style resets reverse order to false, while Reverse all flips it
 * and keeps the style.
 */
package app.video.dialog;

import app.player.common.VideoPreferences;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;
import app.popup.MenuItem2;
import event.QueueChangedEvent;
import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderSortDialog extends VideoListPopup {
    public VideoFolderSortDialog(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createTitle(R.string.sort_by));
        String style = VideoPreferences.getInstance().getFolderSortStyle();
        // An unrecognised stored style adds no sort entries, leaving only the title and Reverse
        // all.
        switch(style) {
            case "video_folder_name":
                items.add(MenuItem2.createChecked(R.string.sort_name, true));
                items.add(MenuItem2.create(R.string.sort_date));
                items.add(MenuItem2.create(R.string.sort_amount));
                break;
            case "video_folder_date":
                items.add(MenuItem2.create(R.string.sort_name));
                items.add(MenuItem2.createChecked(R.string.sort_date, true));
                items.add(MenuItem2.create(R.string.sort_amount));
                break;
            case "video_folder_amount":
                items.add(MenuItem2.create(R.string.sort_name));
                items.add(MenuItem2.create(R.string.sort_date));
                items.add(MenuItem2.createChecked(R.string.sort_amount, true));
                break;
        }
        items.add(MenuItem2.create(R.string.reverse_all));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        // Items are matched by their title string resource, which is how each MenuItem2 was
        // created in buildItems.
        switch (item.getTitleId()) {
            case R.string.sort_name:
                applySortOrder("video_folder_name", false);
                break;
            case R.string.sort_date:
                applySortOrder("video_folder_date", false);
                break;
            case R.string.sort_amount:
                applySortOrder("video_folder_amount", false);
                break;

            case R.string.reverse_all:
                popupWindow.dismiss();
                applySortOrder(null, !VideoPreferences.getInstance().isFolderSortReverse());
                break;
        }
    }

    /**
     * A null style leaves the stored style as it is. For example, with date sorting, Reverse all
     * calls this with (null, true) and only the reverse flag changes. Tapping Name afterwards
     * stores the name style and sets reverse back to false.
     */
    private static void applySortOrder(String sortStyle, boolean reverse) {
        if (sortStyle != null)
            VideoPreferences.getInstance().setFolderSortStyle(sortStyle);
        VideoPreferences.getInstance().setFolderSortReverse(reverse);
        EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
    }
}
