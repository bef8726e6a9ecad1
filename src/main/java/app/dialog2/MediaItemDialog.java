/*
 * Bottom menu of actions on one audio item within a given media set. newInstance packs the item
 * and set into the arguments, readArguments unpacks them, and the menu, title and header icons all
 * read those fields, so the dialog relies on being built with both keys. The set id chooses the
 * menu: -14 yields an unlock entry with no share or edit icons, while other ids get playlist,
 * editor, ringtone, artwork and lock entries. Each menu choice dismisses the dialog and hands the
 * item to the player, another dialog or another screen.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.AlbumArtworkDialog;
import app.dialog.DeleteDialog;
import app.dialog.SongDetailDialog;
import app.drawable.ShareUtils;
import app.player.AudioController;
import app.player.common.RingtoneHelper;
import app.video.dialog.VideoDialogs;

import base.BottomMenuDialog;
import base.BottomRecyclerDialog;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.drawable.ClickThrottle;

import selection.MediaSelection;

import java.util.ArrayList;
import java.util.List;

/*
 * 单个原生音频的操作dialog
 */
public class MediaItemDialog extends BottomMenuDialog implements View.OnClickListener {

    /**
     * Both come from the arguments and are read without null checks by the menu, title and header
     * code.
     */
    private MediaItem mediaItem;
    private MediaSet mediaSet;

    /**
     * The keys "music" and "set" must match those read back in readArguments.
     */
    public static MediaItemDialog newInstance(MediaItem item, MediaSet set) {
        MediaItemDialog itemDialog = new MediaItemDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", item);
        bundle.putParcelable("set", set);
        itemDialog.setArguments(bundle);
        return itemDialog;
    }

    @Override
    protected List createMenuItems() {
        List items = new ArrayList();
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.play_next, R.drawable.vector_dialog_as_next_play));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.add_to_queue, R.drawable.vector_dialog_add_audio_to_queue));
        // Example: for a set with id -14 the list is play next, add to queue, unlock, then delete,
        // since -14 also fails the remove test below.
        if (mediaSet.getId() != -14) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.add_to_list, R.drawable.vector_dialog_add_audio_to_playlist));
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.audio_editor_title, R.drawable.vector_dialog_audio_cut));
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_ringtone, R.drawable.vector_dialog_set_ringtone));
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.vector_dialog_artwork));
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_lock, R.drawable.vector_dialog_lock_in_folder));
        } else {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_unlock, R.drawable.ic_bottom_menu_unhide));
        }// 删除或移除
        // Ids -11, -2 and any positive id, such as 7, give remove; every other id, such as -1 or
        // -14, gives delete.
        if (mediaSet.getId() == -11 || mediaSet.getId() == -2 || mediaSet.getId() > 0) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_remove, R.drawable.vector_dialog_remove));
        } else {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.video_delete, R.drawable.vector_dialog_delete));
        }
        return items;
    }

    @Override
    protected void initTitleView(LayoutInflater inflater, LinearLayout linearLayout) {
        super.initTitleView(inflater, linearLayout);
        ImageView shareView = linearLayout.findViewById(R.id.icon1);
        ImageView editView = linearLayout.findViewById(R.id.icon2);

        // icon1 shares and icon2 opens track details through onClick; both stay hidden and get no
        // listener for set id -14.
        if (mediaSet.getId() != -14) {
            shareView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(this);
            editView.setOnClickListener(this);
        } else {
            shareView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onMenuItemClick(BottomRecyclerDialog.MenuItem2 item) {
        // Dismissing before the switch means every choice closes the menu before its action runs,
        // including actions that open another dialog on the same activity.
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.video_delete:
                // Mode 1 receives a selection holding only this item; the remove case below
                // differs by using mode 2 and also passing the set.
                DeleteDialog.newInstance(1, new MediaSelection().addItem(mediaItem)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;
            case R.string.video_remove:
                DeleteDialog.newInstance(2, new MediaSelection().addItem(mediaItem).setMediaSet(mediaSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;

            case R.string.play_next:
                AudioController.getInstance().addItemNext(mediaItem);
                return;
            case R.string.add_to_list:
                // Opens the playlist picker only when ClickThrottle allows the click.
                if (ClickThrottle.canClick()) {
                    ActivityPlaylistSelect.startWithItem(activity, mediaItem);
                }
                return;
            case R.string.share:
                ShareUtils.share(activity, mediaItem);
                return;
            case R.string.add_to_queue:
                AudioController.getInstance().addToQueue(mediaItem);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(new AlbumData(mediaItem)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.edit_track_info:
                SongDetailDialog.newInstance(mediaItem).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone:
                RingtoneHelper.setRingtone(activity, mediaItem.getPath());
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.open(activity, mediaItem);
                break;

            case R.string.video_lock:
                VideoDialogs.showLockMediaItemDialog(activity, mediaItem, mediaItem.getMediaType(), false);
                break;
            case R.string.video_unlock:
                VideoDialogs.showUnhideMediaItemDialog(activity, mediaItem, mediaItem.getMediaType());
                break;
        }
    }

    /**
     * getParcelable returns null for a missing key, leaving that field null for the code that
     * reads it.
     */
    @Override
    public void readArguments(Bundle bundle) {
        mediaItem = bundle.getParcelable("music");
        mediaSet = bundle.getParcelable("set");
    }

    /**
     * The title is the item's own title, so mediaItem must already be set.
     */
    @Override
    protected String getTitle() {
        return mediaItem.getTitle();
    }

    /**
     * Handles only the two header icons wired in initTitleView; any other id is ignored and the
     * dialog stays open.
     */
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
