/*
 * Menu for one or more selected videos, offering add to a playlist, share, or show info. It
 * dispatches on string resource ids, and share and info each choose a single-item or multi-item
 * path by list size.
 */
package app.video.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import app.drawable.ShareUtils;
import app.popup.MenuItem2;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoItemMenu extends VideoListPopup {
    private MediaSet mediaSet;
    private List items;

    public VideoItemMenu(BaseActivity activity, MediaSet mediaSet,List items) {
        super(activity, false);
        // The fields are assigned before setupMenu, so any override it reaches, such as buildItems
        // reading mediaSet, sees them set.
        this.mediaSet = mediaSet;
        this.items = items;
        setupMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        popupWindow.dismiss();
        switch (item.getTitleId()) {
            case R.string.add_to_list:
                VideoPlayListActivity.startWithItems(activity,items);
                break;
            case R.string.share:
                // A null or empty list shares nothing. One item goes through the single-video
                // share, and more go through the list share.
                if(items == null || items.isEmpty()) return;
                if(items.size() == 1)
                    ShareUtils.share(activity, (MediaItem) items.get(0));
                else
                    ShareUtils.share(activity, items);
                break;
            case R.string.video_info:
                (items.size() == 1 ? VideoInfoDialog.newInstance((MediaItem) items.get(0))
                        : VideoDetailsDialog.newInstance(new ArrayList<>(items)))
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }
    @Override
    protected List buildItems() {
        // This local list shadows the items field, which holds the selected videos.
        List<MenuItem2> items = new ArrayList<>();
        // The add-to-list entry is left out for the set with id -14.
        if (mediaSet.getId()!=-14)
        items.add(MenuItem2.create(R.string.add_to_list));
        items.add(MenuItem2.create(R.string.share));
        items.add(MenuItem2.create(R.string.video_info));
        return items;
    }

}
