/*
 * Shows a one-entry bottom-sheet menu for a video whose only action opens VideoInfoDialog for the
 * item. newInstance puts the item in the Bundle under "mediaItem", and readArguments restores it
 * for the title and the action.
 */
package base;

import android.os.Bundle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.video.dialog.VideoInfoDialog;

public class VideoInfoMenuDialog extends BottomMenuDialog {
    private MediaItem mediaItem;

    @Override
    public void readArguments(Bundle bundle) {
        mediaItem = bundle.getParcelable("mediaItem");
    }

    @Override
    protected String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.video_info, R.drawable.ic_bottom_menu_details));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.video_info:
                // The sheet is dismissed first, then the info dialog is shown on the host's
                // fragment manager. That requires the host to be a BaseActivity.
                VideoInfoDialog.newInstance(mediaItem).show(((BaseActivity) hostActivity).getSupportFragmentManager(), null);
                break;
        }
    }

    public static VideoInfoMenuDialog newInstance(MediaItem videoItem) {
        VideoInfoMenuDialog dialog = new VideoInfoMenuDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("mediaItem", videoItem);
        dialog.setArguments(arguments);
        return dialog;
    }
}
