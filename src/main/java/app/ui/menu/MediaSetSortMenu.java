/*
 * Sort popup for the items of one MediaSet. The sort key and reverse flag are stored in
 * AppSettings under the set's id, so each set keeps its own order. The constructor stores the set
 * and the header choice before setupMenu, because buildItems reads both. On a tap, applySort saves
 * the key and flag. For a positive id it then queries the items and writes them back in the new
 * order on the background executor before posting a QueueChangedEvent; any other id posts the
 * event at once.
 */
package app.ui.menu;

import app.video.dialog.VideoMenuPopup;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import data.MediaLibrary;

import app.popup.MenuItem2;

import event.QueueChangedEvent;

import executor.BackgroundExecutor;

import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MediaSetSortMenu extends VideoMenuPopup {

    /**
     * The set whose id selects the stored settings and decides how applySort refreshes.
     */
    private MediaSet mediaSet;

    /**
     * When false, the "sort by" title row is left out; the two-argument constructor passes true.
     */
    private boolean showHeader;

    public MediaSetSortMenu(BaseActivity activity, MediaSet mediaSet) {
        this(activity, mediaSet, true);
    }

    public MediaSetSortMenu(BaseActivity activity, MediaSet mediaSet, boolean showHeader) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.showHeader = showHeader;
        setupMenu();
    }

    @Override
    protected List buildItems() {
        String sort = app.player.common.AppSettings.getInstance().getMediaSetSort(mediaSet.getId());
        boolean sortReverse = app.player.common.AppSettings.getInstance().isMediaSetSortReverse(mediaSet.getId());
        List menuItems = new ArrayList();
        if (showHeader) {
            menuItems.add(MenuItem2.createTitle(R.string.sort_by));
        }
        // The default ("track") entry is offered only for the set with id -5, so no other set can
        // pick that key from this menu.
        if (mediaSet.getId() == -5) {
            menuItems.add(MenuItem2.createChecked(R.string.sort_default, "track".equals(sort)));
        }
        // The two title entries share the key "title" and differ by the reverse flag. Year,
        // artist, album, folder and date are checked whatever the flag is.
        menuItems.add(MenuItem2.createChecked(R.string.sort_title, "title".equals(sort) && !sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_title_reverse, "title".equals(sort) && sortReverse));
        menuItems.add(MenuItem2.createChecked(R.string.sort_year, "year".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_artist, "artist".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_album, "album".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_folder, "folder_path".equals(sort)));
        menuItems.add(MenuItem2.createChecked(R.string.sort_add_time, "date".equals(sort)));
        menuItems.add(MenuItem2.create(R.string.sort_reverse));
        return menuItems;
    }

    private static void applySort(String sort, boolean reverse, final MediaSet mediaSet) {
        if (sort != null) {
            app.player.common.AppSettings.getInstance().setMediaSetSort(mediaSet.getId(), sort);
        }
        app.player.common.AppSettings.getInstance().setMediaSetSortReverse(mediaSet.getId(), reverse);
        // Trace: id 7 queries the items, stores them, and posts event (0, -1) from the executor
        // thread. Id -14 posts (0, -14) at once. Id -5 or 0 posts (0, -1) at once.
        if (mediaSet.getId() > 0) {
            // for positive ids the stored item order is rewritten in the background
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List mediaItemList = MediaLibrary.queryItems(0, mediaSet, true);
                    MediaLibrary.updateMediaSetItems(mediaSet.getId(), mediaItemList);
                    EventBus.getInstance().post(QueueChangedEvent.create(0, -1));
                }
            });
        } else {
            EventBus.getInstance().post(QueueChangedEvent.create(0, mediaSet.getId() == -14 ? -14 : -1));
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleId()) {
            case R.string.sort_add_time:
                applySort("date", false, mediaSet);
                break;
            case R.string.sort_album:
                applySort("album", false, mediaSet);
                break;
            case R.string.sort_artist:
                applySort("artist", false, mediaSet);
                break;
            case R.string.sort_default:
                applySort("track", false, mediaSet);
                break;
            case R.string.sort_folder:
                applySort("folder_path", false, mediaSet);
                break;
            case R.string.sort_reverse:
                // Flips this set's stored flag and keeps its key, because applySort skips the key
                // when it is null.
                applySort(null, !app.player.common.AppSettings.getInstance().isMediaSetSortReverse(mediaSet.getId()), mediaSet);
                break;
            case R.string.sort_title:
                applySort("title", false, mediaSet);
                break;
            case R.string.sort_title_reverse:
                applySort("title", true, mediaSet);
                break;
            case R.string.sort_year:
                applySort("year", false, mediaSet);
                break;
        }

    }

}
