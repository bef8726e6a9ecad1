/*
 * Shows a three-entry popup for a batch of selected songs and runs the tapped entry. The
 * constructor keeps its own copy of the selection, then calls setupMenu. A tap first closes the
 * popup, then switches on the entry's title id. "Play next" queues the songs after the current one
 * in AudioController, reports how many were queued and clears the edit screen's selection. "Share"
 * passes the songs to ShareUtils, and "delete" opens DeleteDialog with the set and the songs.
 */
package menu;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DeleteDialog;
import app.drawable.ShareUtils;
import app.player.AudioController;
import app.popup.MenuItem2;
import app.video.dialog.VideoListPopup;
import selection.MediaSelection;
import util.ToastUtil;

/**
 * Actions for the songs selected in the batch edit screen: play them next, share them or delete
 * their files (after confirmation).
 */
public class MediaMenu extends VideoListPopup {

    private final MediaSet mediaSet;
    private final List<MediaItem> items;

    /**
     * @param mediaSet the set the songs were selected in
     * @param items    the selected songs
     */
    public MediaMenu(BaseActivity activity, MediaSet mediaSet, List<MediaItem> items) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // A shallow copy, so later changes to the caller's selection list do not change what the
        // actions use.
        this.items = new ArrayList<>(items);
        setupMenu();
    }

    @Override
    protected List<MenuItem2> buildItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.play_next));
        menuItems.add(MenuItem2.create(R.string.share));
        menuItems.add(MenuItem2.create(R.string.video_delete));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.play_next:
                AudioController.getInstance().addListNext(items);
                ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, items.size()));
                // Only the edit screen has a selection to clear; other hosts keep theirs.
                if (activity instanceof ActivityEdit) {
                    ((ActivityEdit) activity).resetSelection();
                }
                break;
            case R.string.share:
                ShareUtils.share(activity, items);
                break;
            case R.string.video_delete:
                // The MediaSelection carries both the set and the copied songs into the dialog.
                DeleteDialog.newInstance(1, new MediaSelection().setMediaSet(mediaSet).setItems(items))
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }
}
