package app.ui.menu;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.popup.MenuItem2;
import app.video.dialog.VideoMenuPopup;

/**
 * "More" menu of a music set's screen (a playlist, an album, the song list): it opens batch
 * editing of the set's songs and leads to the set's sort menu.
 */
public class MediaSetPopupMenu extends VideoMenuPopup {

    private final MediaSet mediaSet;

    public MediaSetPopupMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        setupMenu();
    }

    @Override
    protected List<MenuItem2> buildItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.batch_edit));
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.batch_edit:
                ActivityEdit.start(activity, mediaSet, null);
                break;
            case R.string.sort_by:
                if (anchor != null) {
                    new MediaSetSortMenu((BaseActivity) activity, mediaSet).show(anchor);
                }
                break;
        }
    }
}
