package app.ui.menu;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.popup.MenuItem2;
import app.video.dialog.VideoMenuPopup;
import popup.SubMenuDialog;

/**
 * "More" menu of the music library's set lists (albums -5, artists -4, genres -8, folders -6): it
 * leads to the sort menu of the list and, except for folders, which are always shown as a list,
 * to the list/grid choice.
 */
public class MediaSortMenu extends VideoMenuPopup {

    private final int setId;

    /** @param setId the list's set id: -5 albums, -4 artists, -8 genres or -6 folders */
    public MediaSortMenu(BaseActivity activity, int setId) {
        super(activity, false);
        this.setId = setId;
        setupMenu();
    }

    @Override
    protected List<MenuItem2> buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        if (setId != -6) {
            items.add(MenuItem2.createSubMenu(R.string.view_as));
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        BaseActivity baseActivity = (BaseActivity) activity;
        SubMenuDialog next = null;
        switch (item.getTitleId()) {
            case R.string.sort_by:
                next = createSortMenu(baseActivity);
                break;
            case R.string.view_as:
                next = new ViewModeMenu(baseActivity, setId);
                break;
        }
        if (next != null && anchor != null) {
            next.show(anchor);
        }
    }

    /** The sort menu of the list, or null for an unknown set id. */
    private SubMenuDialog createSortMenu(BaseActivity baseActivity) {
        switch (setId) {
            case -5:
                return new SongSortMenu(baseActivity);
            case -4:
                return new ArtistSortMenu(baseActivity);
            case -8:
                return new GenreSortMenu(baseActivity);
            case -6:
                return new FolderSortMenu(baseActivity);
            default:
                return null;
        }
    }
}
