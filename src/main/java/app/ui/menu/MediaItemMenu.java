/*
 * Offers actions for one media item: adding it to a playlist, effects, opening its album or
 * artist, editing its details, managing artwork, setting it as ringtone, sharing and deleting. The
 * audio-only actions are hidden for video items. Each tap dismisses the popup first. It then
 * either starts an activity or helper directly, runs a library lookup on the background executor,
 * or picks a dialog fragment that is shown at the end on the activity's fragment manager.
 */
package app.ui.menu;

import app.drawable.ShareUtils;
import app.dialog.AlbumArtworkDialog;
import app.dialog.DeleteDialog;
import app.dialog.SongDetailDialog;
import app.player.common.RingtoneHelper;
import app.video.dialog.VideoListPopup;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import data.MediaLibrary;

import app.popup.MenuItem2;

import app.drawable.ClickThrottle;

import executor.BackgroundExecutor;

import selection.MediaSelection;

import java.util.ArrayList;
import java.util.List;

public class MediaItemMenu extends VideoListPopup {

    /**
     * The item that every action applies to. It is set once, in the constructor, before setupMenu
     * reads it.
     */
    private MediaItem mediaItem;

    /**
     * The parent is given false, so the entries are built here through setupMenu. The field is set
     * first because buildItems reads mediaItem.
     */
    public MediaItemMenu(BaseActivity activity, MediaItem mediaItem) {
        super(activity, false);
        this.mediaItem = mediaItem;
        setupMenu();
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        // A video item keeps only the effect, edit-info and delete entries: three entries, against
        // nine for audio.
        if (!mediaItem.isVideo()) {
            menuItems.add(MenuItem2.create(R.string.add_to_list));
        }
        menuItems.add(MenuItem2.create(R.string.dlg_more_effect));
        if (!mediaItem.isVideo()) {
            menuItems.add(MenuItem2.create(R.string.dlg_more_view_album));
            menuItems.add(MenuItem2.create(R.string.dlg_more_view_artist));
        }
        menuItems.add(MenuItem2.create(R.string.edit_track_info));
        if (!mediaItem.isVideo()) {
            menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork));
            menuItems.add(MenuItem2.create(R.string.dlg_ringtone));
            menuItems.add(MenuItem2.create(R.string.share));
        }
        menuItems.add(MenuItem2.create(R.string.video_delete));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        // Only the edit-info, artwork and delete cases assign this and break. Every other case
        // returns, default included, so the variable is always assigned when the show call is
        // reached.
        BDialogFragment dialog;
        switch (menuItem.getTitleId()) {
            case R.string.add_to_list:
                // ClickThrottle drops repeated taps, so the playlist picker is not started twice.
                if (ClickThrottle.canClick()) {
                    ActivityPlaylistSelect.startWithItem(activity, mediaItem);
                }
                return;
            case R.string.dlg_more_effect:
                AndroidUtil.start(activity, JYEffectActivity.class);
                return;
            case R.string.dlg_more_view_album:
                // The album lookup runs on the background executor, and the activity is started
                // back on the UI thread through runOnUiThread. The popup is already dismissed by
                // then, so the callbacks rely only on the captured activity and mediaItem.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query key is a MediaSet with id -5 whose name is the item's album.
                        // Whatever findMediaSet returns is passed on to ActivityAlbumMusic without
                        // checks.
                        MediaSet mediaSet = new MediaSet(-5);
                        mediaSet.setName(mediaItem.getAlbum());

                        MediaSet result = MediaLibrary.findMediaSet(mediaSet);
                        ((BaseActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, result);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_more_view_artist:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Follows the same path as the album case, but with id -4 and the artist
                        // name, and opens the same activity.
                        MediaSet mediaSet = new MediaSet(-4);
                        mediaSet.setName(mediaItem.getArtist());
                        MediaSet result = MediaLibrary.findMediaSet(mediaSet);
                        ((BaseActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, result);
                            }
                        });
                    }
                });
                return;
            case R.string.edit_track_info:
                dialog = SongDetailDialog.newInstance(mediaItem);
                break;
            case R.string.dlg_manage_artwork:
                dialog = AlbumArtworkDialog.newInstance(new AlbumData(mediaItem));
                break;
            case R.string.dlg_ringtone:
                RingtoneHelper.setRingtone(activity, mediaItem.getPath());
                return;
            case R.string.share:
                ShareUtils.share(activity, mediaItem);
                return;
            case R.string.video_delete:
                // Wraps the single item in a new MediaSelection for the delete dialog.
                dialog = DeleteDialog.newInstance(1, new MediaSelection().addItem(mediaItem));
                break;
            default:
                return;
        }
        // Reached only from the three dialog cases above.
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

}
