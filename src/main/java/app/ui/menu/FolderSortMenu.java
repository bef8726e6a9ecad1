/*
 * Sort popup for the folder list. It marks the entry that matches the stored folder sort key and
 * reverse flag. On a tap it writes the chosen key and flag to AppSettings, then posts a
 * QueueChangedEvent so listeners can reload with the new order.
 */
package app.ui.menu;

import app.video.dialog.VideoMenuPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.popup.MenuItem2;

import event.QueueChangedEvent;

import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FolderSortMenu extends VideoMenuPopup {

    public FolderSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getFolderSort();
        boolean sortReverse = app.player.common.AppSettings.getInstance().isFolderSortReverse();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // The two title entries share the key "music_folder_name" and are told apart only by the
        // reverse flag. The amount and date entries stay checked whether or not the order is
        // reversed.
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "music_folder_name".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "music_folder_name".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_track_number, "music_folder_amount".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_add_time, "music_folder_date".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }

    /**
     * With a null key the stored key is left as it is and only the reverse flag is written.
     * Posting comes last so the event follows the saved settings.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setFolderSort(sort);
        }
        app.player.common.AppSettings.getInstance().setFolderSortReverse(reverse);
        EventBus.getInstance().post(QueueChangedEvent.create(0, -1));
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Example: the key is "music_folder_date" with reverse false, and the user taps
        // reverse-all. That calls applySort(null, true): the key stays "music_folder_date" and the
        // flag becomes true, so the add-time entry is still checked the next time the menu opens.
        switch (menuItem.getTitleId()) {
            case R.string.sort_add_time:
                applySort("music_folder_date", false);
                break;
            case R.string.sort_reverse_all:
                applySort(null, !app.player.common.AppSettings.getInstance().isFolderSortReverse());
                break;
            case R.string.sort_title:
                applySort("music_folder_name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("music_folder_name", true);
                break;
            case R.string.sort_track_number:
                applySort("music_folder_amount", false);
                break;
        }

    }

}
