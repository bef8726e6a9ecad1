/*
 * Bottom-sheet menu of actions for one media item. The item travels through the fragment arguments
 * under the key "music": newInstance stores it and readArguments restores it. The menu list, the
 * title and the header icons all dereference that field, so it must be restored before they run.
 * Streamed items get a shorter menu and no icon1 action. Each chosen action first dismisses the
 * sheet, then hands the item to another dialog, the playlist picker, the player or the ringtone
 * helper.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.DeleteDialog;
import app.dialog.SongDetailDialog;
import app.drawable.ShareUtils;
import app.player.AudioController;
import app.player.common.RingtoneHelper;

import base.BottomMenuDialog;
import base.BottomRecyclerDialog.MenuItem2;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.drawable.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

import selection.MediaSelection;

public class MediaItemMenuDialog extends BottomMenuDialog implements View.OnClickListener {

    private MediaItem mediaItem;

    /**
     * The argument bundle keeps the item when the fragment is re-created; its key must match the
     * one read in readArguments.
     */
    public static MediaItemMenuDialog newInstance(MediaItem item) {
        MediaItemMenuDialog dialog = new MediaItemMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuList = new ArrayList<>();

        if (!mediaItem.isStream()) {
            menuList.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_dialog_add_audio_to_playlist));
        }
        menuList.add(MenuItem2.create(R.string.remove_from_queue, R.drawable.vector_dialog_remove));
        if (!mediaItem.isStream()) {
            menuList.add(MenuItem2.create(R.string.dlg_ringtone, R.drawable.vector_dialog_set_ringtone));
        }
        menuList.add(MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        return menuList;
    }

    @Override
    protected void initTitleView(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.initTitleView(layoutInflater, linearLayout);
        ImageView im1 = linearLayout.findViewById(R.id.icon1);
        ImageView im2 = linearLayout.findViewById(R.id.icon2);
        if (!mediaItem.isStream()) {
            im1.setVisibility(0);
            im1.setOnClickListener(this);
        }
        im2.setVisibility(View.VISIBLE);
        im2.setOnClickListener(this);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The sheet closes before any action runs, even when the throttle later refuses the click.
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.add_to_list:
                if (ClickThrottle.canClick()) {
                    ActivityPlaylistSelect.startWithItem(activity, mediaItem);
                }
                return;

            case R.string.share:
                ShareUtils.share(activity, mediaItem);
                return;

            case R.string.video_delete:
                // Opens the delete dialog over a selection holding only this item. The cast needs
                // the host activity to be a BaseActivity; any other host throws
                // ClassCastException.
                DeleteDialog.newInstance(1, new MediaSelection().addItem(mediaItem)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;

            case R.string.edit_track_info:
                SongDetailDialog.newInstance(mediaItem).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;

            case R.string.remove_from_queue:
                AudioController.getInstance().removeItem(mediaItem);
                return;

            case R.string.dlg_ringtone:
                // The ringtone is set from the item's file, and the menu offers this only for
                // non-stream items.
                RingtoneHelper.setRingtone(activity, mediaItem.getPath());
                return;

        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        mediaItem = bundle.getParcelable("music");
    }

    @Override
    protected String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                dismiss();
                ShareUtils.share(activity, mediaItem);
                break;
            case R.id.icon2:
                dismiss();
                SongDetailDialog.newInstance(mediaItem).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }
}
