/*
 * Sort popup for the playlist list. It marks the entry that matches the stored playlist sort key
 * and reverse flag. A tap writes the new key and flag to AppSettings and calls
 * AudioController.notifyMusicListChanged so the list is rebuilt.
 */
package app.ui.menu;

import app.player.AudioController;
import app.video.dialog.VideoListPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.popup.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortMenu extends VideoListPopup {

    public PlaylistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getPlaylistSort();
        boolean sortReverse = app.player.common.AppSettings.getInstance().isPlaylistSortReverse();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // The default, add-time and track-number entries are checked by key alone. Only the two
        // "name" entries depend on the reverse flag.
        menuItems.add(MenuItem2.createChecked(R.string.sort_default, "default".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "name".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "name".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_add_time, "date".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_track_number, "amount".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }

    /**
     * A null key leaves the stored key alone and writes only the flag. The notification follows
     * both writes.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setPlaylistSort(sort);
        }
        app.player.common.AppSettings.getInstance().setPlaylistSortReverse(reverse);
        AudioController.getInstance().notifyMusicListChanged();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        String sort;
        // There are two paths. Reverse-all and the two title entries call applySort themselves and
        // return. Add-time, default and track-number only set sort and break to the shared call at
        // the end with the flag false. The default branch returns, so sort is assigned whenever
        // that call runs, and the title row does nothing.
        switch (menuItem.getTitleId()) {
            case R.string.sort_add_time:
                sort = "date";
                break;
            case R.string.sort_default:
                sort = "default";
                break;
            case R.string.sort_reverse_all:
                applySort(null, !app.player.common.AppSettings.getInstance().isPlaylistSortReverse());
                return;
            case R.string.sort_title:
                applySort("name", false);
                return;
            case R.string.sort_title_reverse:
                applySort("name", true);
                return;
            case R.string.sort_track_number:
                sort = "amount";
                break;
            default:
                return;
        }
        applySort(sort, false);
    }

}
