/*
 * Despite the class name, this popup reads and writes the album sort key and reverse flag in
 * AppSettings. It checks the entry whose key matches, saves the chosen key and flag on a tap, and
 * posts a QueueChangedEvent once both are stored.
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

public class SongSortMenu extends VideoMenuPopup {

    /**
     * Package-private, so only classes in app.ui.menu can create it.
     */
    SongSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getAlbumSort();
        boolean sortReverse = app.player.common.AppSettings.getInstance().isAlbumSortReverse();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // Both title entries use "title" and are told apart by the reverse flag. Every other entry
        // is checked by key alone.
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "title".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "title".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_year, "year".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_artist, "artist".equals(sort)));
        // Keys are compared as exact strings, so "count(musictbl._id)" and "max(date)" here must
        // match, character for character, the strings written in onMenuItemClick, or the entry
        // never shows a check.
        menuItems.add(MenuItem2.createChecked(R.string.sort_track_number, "count(musictbl._id)".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_add_time, "max(date)".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }

    /**
     * A null key keeps the stored album key and only sets the flag.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setAlbumSort(sort);
        }
        app.player.common.AppSettings.getInstance().setAlbumSortReverse(reverse);
        EventBus.getInstance().post(QueueChangedEvent.create(0, -1));
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Example: the key is "year" with reverse true, and the user taps artist.
        // applySort("artist", false) replaces the key and clears the flag, so the next time the
        // menu opens only the artist entry is checked.
        switch (menuItem.getTitleId()) {
            case R.string.sort_add_time:
                applySort("max(date)", false);
                break;
            case R.string.sort_artist:
                applySort("artist", false);
                break;
            case R.string.sort_reverse_all:
                applySort(null, !app.player.common.AppSettings.getInstance().isAlbumSortReverse());
                break;
            case R.string.sort_title:
                applySort("title", false);
                break;
            case R.string.sort_title_reverse:
                applySort("title", true);
                break;
            case R.string.sort_track_number:
                applySort("count(musictbl._id)", false);
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
        }

    }

}
