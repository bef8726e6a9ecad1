/*
 * Shows a sort popup for the artist list, checks the entry that matches the stored artist sort key
 * and reverse flag, and on a tap saves the chosen key and flag to AppSettings. It then posts a
 * QueueChangedEvent so listeners can reload. In applySort the settings are written before the
 * event is posted, so a listener that reads them sees the new order.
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

public class ArtistSortMenu extends VideoMenuPopup {

    public ArtistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getArtistSort();
        boolean sortReverse = app.player.common.AppSettings.getInstance().isArtistSortReverse();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        // Both title entries use the key "artist" and differ only in the reverse flag. The count
        // entries below are checked whatever the flag is, so with key "music_count" and reverse
        // true only the track-number entry shows a check.
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "artist".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "artist".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_track_number, "music_count".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_album_number, "album_count".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse_all));
        return menuItems;
    }

    /**
     * A null key keeps the stored key and only sets the flag, which is how the reverse-all entry
     * flips the current order.
     */
    private static void applySort(String sort, boolean reverse) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setArtistSort(sort);
        }
        app.player.common.AppSettings.getInstance().setArtistSortReverse(reverse);
        EventBus.getInstance().post(QueueChangedEvent.create(0, -1));
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Every named key except the reversed title clears the reverse flag. The title row and any
        // unmatched id only dismiss.
        switch (menuItem.getTitleId()) {
            case R.string.sort_title:
                applySort("artist", false);
                break;
            case R.string.sort_title_reverse:
                applySort("artist", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_reverse_all:
                applySort(null, !app.player.common.AppSettings.getInstance().isArtistSortReverse());
                break;
            case R.string.sort_album_number:
                applySort("album_count", false);
                break;
        }

    }

}
