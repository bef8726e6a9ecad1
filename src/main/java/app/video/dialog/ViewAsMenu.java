/*
 * Popup for choosing one of three video display styles stored in VideoPreferences: 0 grid, 1 list,
 * 2 full title. buildItems reads the current style and checks the matching entry under a title
 * row. onMenuItemClick dismisses and, only when the choice differs from the stored style, saves it
 * and posts a LayoutChangeEvent whose second argument is the new style.
 */
package app.video.dialog;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;
import app.player.common.VideoPreferences;
import app.bus.EventBus;
import event.LayoutChangeEvent;
import app.popup.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class ViewAsMenu extends VideoListPopup {
    /**
     * Package-private; VideoListMenu2 opens it on the same anchor from its "view as" item.
     */
    ViewAsMenu(BaseActivity activity) {
        super(activity, false);
        setupMenu();
    }

    @Override
    protected List<MenuItem2> buildItems() {
        int visit = VideoPreferences.getInstance().getVideoDisplayStyle();
        ArrayList<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createTitle(R.string.view_as));
        // A stored value outside 0 to 2 leaves only the title row, so nothing can be picked.
        switch (visit) {
            case 0:
                list.add(MenuItem2.create(R.string.view_as_list));
                list.add(MenuItem2.createChecked(R.string.view_as_grid, true));
                list.add(MenuItem2.create(R.string.view_as_full_title));
                break;
            case 1:
                list.add(MenuItem2.createChecked(R.string.view_as_list, true));
                list.add(MenuItem2.create(R.string.view_as_grid));
                list.add(MenuItem2.create(R.string.view_as_full_title));
                break;
            case 2:
                list.add(MenuItem2.create(R.string.view_as_list));
                list.add(MenuItem2.create(R.string.view_as_grid));
                list.add(MenuItem2.createChecked(R.string.view_as_full_title, true));
                break;
        }
        return list;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        // Read again at click time, since the preference may have changed after the items were
        // built.
        int visit = VideoPreferences.getInstance().getVideoDisplayStyle();
        switch (item.getTitleId()) {
            case R.string.view_as_full_title:
                // Picking the style that is already active writes nothing and posts no event.
                if (visit != 2) {
                    VideoPreferences.getInstance().setVideoDisplayStyle(2);
                    EventBus.getInstance().post(new LayoutChangeEvent(1, 2));
                }

                break;
            case R.string.view_as_grid:
                if (visit != 0) {
                    VideoPreferences.getInstance().setVideoDisplayStyle(0);
                    EventBus.getInstance().post(new LayoutChangeEvent(1, 0));
                }
                break;
            case R.string.view_as_list:
                if (visit != 1) {
                    VideoPreferences.getInstance().setVideoDisplayStyle(1);
                    EventBus.getInstance().post(new LayoutChangeEvent(1, 1));
                }
                break;
        }
    }

}
