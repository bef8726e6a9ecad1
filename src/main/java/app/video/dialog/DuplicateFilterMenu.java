/*
 * Popup with two duplicate-filter entries. Picking one closes it and passes that entry's string
 * resource id to the activity's onCustomEvent, so the same id serves as both the title and the
 * event value the activity receives.
 */
package app.video.dialog;

import app.popup.MenuItem2;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DuplicateFilterMenu extends VideoListPopup {
    public DuplicateFilterMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        ((BaseActivity) activity).onCustomEvent(item.getTitleId());
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.video_duplicate_filter_1));
        items.add(MenuItem2.create(R.string.video_duplicate_filter_2));
        return items;
    }
}
