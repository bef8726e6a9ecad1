/*
 * Popup for choosing how videos in lists are sorted. The choice is stored as the sort style and
 * reverse flag in VideoPreferences, separate from the folder sort settings. buildItems shows name,
 * size, duration and date in that fixed order, with the stored style checked. A tap dismisses the
 * popup and saves through applySortOrder, which posts a QueueChangedEvent.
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

public class VideoSortMenuDialog extends VideoListPopup {

    public VideoSortMenuDialog(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createTitle(R.string.sort_by));
        String style = VideoPreferences.getInstance().getSortStyle();
        // Each case differs only in which entry is checked; an unknown stored style adds no sort
        // entries at all.
        switch(style) {
            case "video_name":
                items.add(MenuItem2.createChecked(R.string.sort_name, true));
                items.add(MenuItem2.create(R.string.sort_size));
                items.add(MenuItem2.create(R.string.sort_duration));
                items.add(MenuItem2.create(R.string.sort_date));
                break;
            case "video_date":
                items.add(MenuItem2.create(R.string.sort_name));
                items.add(MenuItem2.create(R.string.sort_size));
                items.add(MenuItem2.create(R.string.sort_duration));
                items.add(MenuItem2.createChecked(R.string.sort_date, true));
                break;
            case "video_size":
                items.add(MenuItem2.create(R.string.sort_name));
                items.add(MenuItem2.createChecked(R.string.sort_size, true));
                items.add(MenuItem2.create(R.string.sort_duration));
                items.add(MenuItem2.create(R.string.sort_date));
                break;
            case "video_duration":
                items.add(MenuItem2.create(R.string.sort_name));
                items.add(MenuItem2.create(R.string.sort_size));
                items.add(MenuItem2.createChecked(R.string.sort_duration, true));
                items.add(MenuItem2.create(R.string.sort_date));
                break;
        }
        items.add(MenuItem2.create(R.string.reverse_all));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        switch (item.getTitleId()) {
            // Picking a style always resets reverse to false, even when that style is already in
            // use.
            case R.string.sort_name:
                applySortOrder("video_name", false);
                break;
            case R.string.sort_date:
                applySortOrder("video_date", false);
                break;
            case R.string.sort_size:
                applySortOrder("video_size", false);
                break;
            case R.string.sort_duration:
                applySortOrder("video_duration", false);
                break;

            case R.string.reverse_all:
                // Flips the stored reverse flag; passing null keeps the current style.
                applySortOrder(null, !VideoPreferences.getInstance().isSortReverse());
                break;
        }
    }

    /**
     * For example, with style video_size and reverse false, Reverse all stores reverse true and
     * keeps video_size. Choosing Duration then stores video_duration with reverse false. The event
     * is posted only after both preferences are written.
     */
    private static void applySortOrder(String sortStyle, boolean reverse) {
        if (sortStyle != null)
            VideoPreferences.getInstance().setSortStyle(sortStyle);
        VideoPreferences.getInstance().setSortReverse(reverse);
        EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
    }

}
