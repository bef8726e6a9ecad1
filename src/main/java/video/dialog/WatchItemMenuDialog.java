/*
 * Bottom menu for a single watch history item, offering rename, download, copy link and delete.
 * The item arrives as a Parcelable in the arguments under "watchItem"; readArguments restores it,
 * and getTitle shows its name. A tap dismisses the menu first. Download and copy link then act at
 * once and return, while rename and delete choose a follow-up dialog that is shown at the end.
 */
package video.dialog;

import android.os.Bundle;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.entity.WatchItem;
import com.mine.videoplayer.R;

import app.player.common.ChannelManager;

import base.BottomMenuDialog;
import base.BottomRecyclerDialog;

import download.DownloadManager;

import history.RenameDialog;

import util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class WatchItemMenuDialog extends BottomMenuDialog {
    /**
     * Restored by readArguments and used by both the title and every menu action.
     */
    private WatchItem watchItem;

    public static WatchItemMenuDialog newInstance(WatchItem channel) {
        WatchItemMenuDialog dialog = new WatchItemMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("watchItem", channel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<BottomRecyclerDialog.MenuItem2> createMenuItems() {
        List<BottomRecyclerDialog.MenuItem2> list = new ArrayList<>();
        list.add(BottomRecyclerDialog.MenuItem2.create(R.string.rename, R.drawable.vector_dialog_rename));
        list.add(BottomRecyclerDialog.MenuItem2.create(R.string.download, R.drawable.vector_dialog_menu_download));
        list.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_download_copy_link, R.drawable.vector_copy_link));
        list.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        return list;
    }

    @Override
    protected void onMenuItemClick(BottomRecyclerDialog.MenuItem2 menuItem) {
        dismiss();
        // Assigned only in the cases that break; all other paths return, so the show call below
        // always has a dialog.
        final BDialogFragment dialog;
        switch (menuItem.getTitleRes()) {
            case R.string.rename:
                dialog = RenameDialog.newInstance(watchItem);
                break;
            case R.string.download:
                // Downloading acts immediately and needs no follow-up dialog, so the method
                // returns here.
                DownloadManager.download((BaseActivity) activity, watchItem.getUrl());
                return;
            case R.string.video_download_copy_link:
                ChannelManager.getInstance().copyLink(activity, watchItem.getUrl());
                return;
            case R.string.video_delete:
                // The single item is wrapped in a list because the confirm dialog works on lists
                // of entries.
                dialog = DeleteHistoryConfirmDialog.newInstance(ListUtil.asList(watchItem));
                break;
            default:
                // Unknown ids return without showing anything.
                return;
        }
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The key must match the one used in newInstance.
        watchItem = bundle.getParcelable("watchItem");
    }

    @Override
    protected String getTitle() {
        return watchItem.getName();
    }
}
