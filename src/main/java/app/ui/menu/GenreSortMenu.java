/*
 * Sort popup for the genre list. It reads and writes the genre sort key and reverse flag in
 * AppSettings. Unlike the artist and folder menus, it announces a change by calling
 * AudioController.notifyMusicListChanged instead of posting a QueueChangedEvent.
 */
package app.ui.menu;

import app.player.AudioController;
import app.video.dialog.VideoListPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.popup.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class GenreSortMenu extends VideoListPopup {

    public GenreSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getGenreSort();
        boolean sortReverse = app.player.common.AppSettings.getInstance().isGenreSortReverse();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // The two title entries both use the key "genres" and are split by the reverse flag. The
        // "music_count" entry is checked whichever way the flag points.
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "genres".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "genres".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_track_number, "music_count".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }

    /**
     * A null key saves only the flag, so reverse-all keeps the current key. The notification runs
     * after both settings are written.
     */
    private void applySort(String sort, boolean reverse) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setGenreSort(sort);
        }
        app.player.common.AppSettings.getInstance().setGenreSortReverse(reverse);
        AudioController.getInstance().notifyMusicListChanged();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // The title row and unmatched ids fall through with only the dismiss.
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("genres", false);
                break;
            case R.string.sort_title_reverse:
                applySort("genres", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_reverse_all:
                applySort(null, !app.player.common.AppSettings.getInstance().isGenreSortReverse());
                break;
        }

    }

}
