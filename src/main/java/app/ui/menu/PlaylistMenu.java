/*
 * Overflow menu for the playlist screen. It offers selecting playlists for editing, a sort
 * submenu, backup and recovery, deleting empty playlists, drive mode, the equalizer and settings.
 * buildItems produces eight entries. The click handler dismisses first, then shows a dialog,
 * starts an activity, or runs library or backup work on the background executor and reports the
 * result with a toast. The caller's list of sets is read only by the select entry.
 */
package app.ui.menu;

import app.dialog.PlaylistNameDialog;
import app.dialog.PlaylistRecoveryDialog;
import app.player.AudioController;
import app.video.dialog.VideoListPopup;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.billing.activity.RemoveAdsActivity;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.backup.BackupHelper;

import data.MediaLibrary;

import app.popup.MenuItem2;

import util.ListUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMenu extends VideoListPopup {

    /**
     * The caller's sets, held as a raw List and read as MediaSet. It may be null, in which case
     * the select entry replaces it with an empty list.
     */
    private List mediaSets;

    public PlaylistMenu(BaseActivity activity, List mediaSets) {
        super(activity, true);
        this.mediaSets = mediaSets;
    }

    @Override
    protected List buildItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.select));
        // Built as a submenu entry; a click on it opens PlaylistSortMenu instead of applying a
        // sort.
        menuItems.add(MenuItem2.createSubMenu(R.string.sort_by));

        menuItems.add(MenuItem2.create(R.string.list_backup));
        menuItems.add(MenuItem2.create(R.string.list_recovery));
        menuItems.add(MenuItem2.create(R.string.list_delete_empty));

        menuItems.add(MenuItem2.create(R.string.drive_mode));
        menuItems.add(MenuItem2.create(R.string.equalizer));
        menuItems.add(MenuItem2.create(R.string.video_left_menu_setting));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        Class t;
        switch (menuItem.getTitleId()) {
            case R.string.new_list:
                BDialogFragment dialog = PlaylistNameDialog.newInstance(0, 0);
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.list_backup:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A backup is attempted only when BackupHelper does not report it
                        // unavailable. Because of the short-circuit, the unavailable case counts
                        // as a failure and shows the failed toast. The toast is shown from the
                        // executor thread.
                        boolean success = !BackupHelper.isBackupUnavailable() && BackupHelper.backup(((BaseActivity) activity).getApplicationContext(), 0);
                        ToastUtil.show(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                });
                break;
            case R.string.list_delete_empty:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because it both queries and deletes in the media
                        // library.
                        List<MediaSet> list = MediaLibrary.queryMediaSets(0, false, false);
                        // drop set 1 and non-empty sets; what remains is deleted
                        ListUtil.removeIf(list, new ListUtil.Filter() {
                            @Override
                            public boolean accept(Object element) {
                                MediaSet mediaSet = (MediaSet) element;
                                return mediaSet.getId() == 1 || mediaSet.getCount() > 0;
                            }
                        });

                        // Example: set 1 with count 0, set 2 with count 0 and set 3 with count 4
                        // leave only set 2. Set 2 is deleted, then the success toast and
                        // list-changed notice follow. If nothing remains, nothing is deleted and
                        // the failure toast shows.
                        if (!list.isEmpty()) {
                            MediaLibrary.deleteMediaSets(list);
                            ToastUtil.show(activity, R.string.delete_success);
                            AudioController.getInstance().notifyMusicListChanged();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }

                    }
                });
                break;
            case R.string.list_recovery:
                dialog = PlaylistRecoveryDialog.newInstance(0);
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.select:
                // A null list becomes an empty one stored in the field, so the loop finds nothing
                // and the empty toast is shown.
                if (mediaSets == null) {
                    mediaSets = new ArrayList<>();
                }
                List<MediaSet> list = new ArrayList<>();
                for (MediaSet mediaSet : (List<MediaSet>) mediaSets) {
                    // Only sets with an id above 1 are passed on: ids 1, 2 and 5 give the editor 2
                    // and 5, and zero or negative ids are dropped too.
                    if (mediaSet.getId() > 1) {
                        list.add(mediaSet);
                    }
                }
                if (list.isEmpty()) {
                    ToastUtil.show(activity, R.string.playlist_is_empty);
                    // Leaves the switch without starting the editor.
                    break;
                }
                ActivityPlaylistEdit.start(activity, list);
                break;
            case R.string.sort_by:
                // The sort popup opens at anchor after this menu has already been dismissed.
                new PlaylistSortMenu((BaseActivity) activity).show(anchor);
                break;
            case R.string.drive_mode:
                ActivityDriveMode.open(activity);
                break;
            case R.string.equalizer:
                // t holds the activity class to start, reused by the settings case below.
                t = ActivityEqualizer.class;
                AndroidUtil.start(activity, t);
                break;
            case R.string.vip_title:
            case R.string.remove_ads:
                RemoveAdsActivity.start((BaseActivity) activity);
                break;
            case R.string.video_left_menu_setting:
                t = SettingActivity.class;
                AndroidUtil.start(activity, t);
                break;
        }
    }
}
