/*
 * Lets the user choose list or grid display for one category. The choice is stored in AppSettings
 * per category, and a MediaSetUpdateEvent carrying the category and mode is posted through
 * AudioController. The constructor sets the category before setupMenu, because buildItems reads
 * it.
 */
package app.ui.menu;

import app.player.AudioController;
import app.video.dialog.VideoMenuPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.popup.MenuItem2;

import app.ui.event.MediaSetUpdateEvent;

import java.util.ArrayList;
import java.util.List;

public class ViewModeMenu extends VideoMenuPopup {
    /**
     * The key that selects which view-mode setting is read and written. It is also sent in the
     * update event.
     */
    private int category;

    /**
     * setupMenu runs after category is set, because buildItems reads it.
     */
    ViewModeMenu(BaseActivity activity, int category) {
        super(activity, false);
        this.category = category;
        setupMenu();
    }

    @Override
    protected List buildItems() {
        // Any stored value other than 0 or 1 leaves both entries unchecked.
        int viewMode = app.player.common.AppSettings.getInstance().getViewMode(category);
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.view_as));
        // 0 = list, 1 = grid
        menuItems.add(MenuItem2.createChecked(R.string.view_as_list, viewMode == 0));
        menuItems.add(MenuItem2.createChecked(R.string.view_as_grid, viewMode == 1));
        return menuItems;
    }

    /**
     * The mode is saved before the event is posted, so a listener that reads the setting gets the
     * new value.
     */
    private void applyViewMode(int viewMode) {
        app.player.common.AppSettings.getInstance().setViewMode(category, viewMode);
        AudioController.getInstance().postCustomEvent(new MediaSetUpdateEvent(category, viewMode));
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // The title row and unmatched ids only dismiss.
        switch (menuItem.getTitleId()) {
            case R.string.view_as_grid:
                applyViewMode(1);
                break;
            case R.string.view_as_list:
                applyViewMode(0);
                break;
        }

    }
}
