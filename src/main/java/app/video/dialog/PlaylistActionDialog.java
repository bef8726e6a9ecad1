/*
 * Popup menu of playlist-wide actions: create a list, back up, restore, and delete empty lists.
 * Every choice first dismisses the popup. Creating and restoring open fragment dialogs on the host
 * activity. Backup and empty-list deletion run on the background executor and report their outcome
 * through a toast.
 */
package app.video.dialog;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.dialog.PlaylistNameDialog;
import app.dialog.PlaylistRecoveryDialog;
import app.player.PlayerController;
import app.backup.BackupHelper;
import data.MediaLibrary;
import app.popup.MenuItem2;
import util.ListUtil;
import util.ToastUtil;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActionDialog extends VideoListPopup {

	public PlaylistActionDialog(com.prisario.music.activity.base.BaseActivity baseActivity) {
		super(baseActivity, true);
	}

	@Override
	protected List buildItems() {
		List list = new ArrayList();
		list.add(MenuItem2.create(R.string.new_list));
		list.add(MenuItem2.create(R.string.list_backup));
		list.add(MenuItem2.create(R.string.list_recovery));
		list.add(MenuItem2.create(R.string.list_delete_empty));
		return list;
	}

	@Override
	protected void onMenuItemClick(MenuItem2 menuItem2) {
		// Dismissed before the switch, so the popup is gone whichever branch runs, including the
		// unmatched default.
		this.popupWindow.dismiss();
		switch (menuItem2.getTitleId()) {
		case R.string.list_backup:
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Stays 0 (failed) when backup is reported unavailable, so the failure toast
					// shows without a backup being attempted; otherwise it is 1 only if backup
					// returns true.
					int result = 0;
					if (!BackupHelper
							.isBackupUnavailable()) {
						result = BackupHelper
								.backup(((com.prisario.music.activity.base.BaseActivity) PlaylistActionDialog.this.activity)
										.getApplicationContext(),
										1) ? 1
												: 0;
					}
					ToastUtil.show(PlaylistActionDialog.this.activity,
							result != 0 ? R.string.list_backup_succeed
									: R.string.list_backup_failed);
				}
			});
			return;
		case R.string.list_delete_empty:
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					List sets = MediaLibrary.queryMediaSets(1, -16,
							false);
					// 保留空的列表，其余从待删除列表中移除
					ListUtil.removeIf(sets, new ListUtil.Filter<MediaSet>() {
						@Override
						public boolean accept(MediaSet t) {
							// Matched sets are dropped from the deletion list. The set with id 3
							// is kept even when empty, and so is any set that holds items.
							return t.getId() == 3 || t.getCount() > 0;
						}
					});
					// Nothing is left to delete, so the failure toast is shown and no library or
					// player update happens.
					if (sets.isEmpty()) {
						ToastUtil.show(PlaylistActionDialog.this.activity,
								R.string.list_delete_empty_failed);
						return;
					}
					MediaLibrary.deleteMediaSets(sets);
					ToastUtil.show(PlaylistActionDialog.this.activity,
							R.string.equize_edit_delete_success);
					// The player controller is told its lists changed only after the deletion has
					// been issued.
					PlayerController.getInstance()
							.notifyMusicListChanged();
				}
			});
			return;
		case R.string.list_recovery:
			BDialogFragment recoveryDialog = PlaylistRecoveryDialog.newInstance(1);
			recoveryDialog.show(((com.prisario.music.activity.base.BaseActivity) this.activity)
					.getSupportFragmentManager(), null);
			return;
		case R.string.new_list:
			BDialogFragment newInstance = PlaylistNameDialog.newInstance(0, 1);
			newInstance.show(((com.prisario.music.activity.base.BaseActivity) this.activity)
					.getSupportFragmentManager(), null);
			return;
		default:
			return;
		}
	}
}
