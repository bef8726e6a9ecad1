/*
 * Bottom-sheet menu of actions for a whole media set, such as playing, queuing, sharing, renaming,
 * deleting or pinning its items. The set arrives through the "set" argument, and nearly every
 * choice keys off its numeric id: ids above 1, id 1 and a fixed group of negative ids each unlock
 * different entries. Actions that need the set's items fetch them with MediaLibrary.queryItems,
 * passing whether the id is negative. The dialog-producing actions share one show call at the end
 * of onMenuItemClick, while the rest act directly and return.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.AlbumArtworkDialog;
import app.dialog.DeleteDialog;
import app.dialog.PlaylistNameDialog;
import app.drawable.ShareUtils;
import app.drawable.ShortcutUtil;
import app.player.AudioController;

import base.BottomMenuDialog;
import base.BottomRecyclerDialog.MenuItem2;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import app.drawable.ClickThrottle;
import util.MainThreadExecutor;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import shortcut.ShortcutSupport;

import selection.MediaSelection;

public class MediaSetMenuDialog extends BottomMenuDialog implements View.OnClickListener {

    private MediaSet mediaSet;

    /**
     * The key "set" is read back by readArguments, which must run before the menu, title or icon
     * code dereferences mediaSet.
     */
    public static MediaSetMenuDialog newInstance(MediaSet set) {
        MediaSetMenuDialog dialog = new MediaSetMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> menuList = new ArrayList<>();
        menuList.add(MenuItem2.create(R.string.operation_play, R.drawable.vector_dialog_play));
        menuList.add(MenuItem2.create(R.string.play_next, R.drawable.vector_dialog_as_next_play));
        menuList.add(MenuItem2.create(R.string.add_to_queue, R.drawable.vector_dialog_add_audio_to_queue));

        if (this.mediaSet.getId() > 1) {
            menuList.add(MenuItem2.create(R.string.list_rename, R.drawable.vector_dialog_rename));
        }
        if (this.mediaSet.getId() == -5 || this.mediaSet.getId() == -6 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8 || this.mediaSet.getId() == -3 || this.mediaSet.getId() == -2 || this.mediaSet.getId() == -11) {
            menuList.add(MenuItem2.create(R.string.add_to_list, R.drawable.vector_dialog_add_audio_to_playlist));
        }
        if (this.mediaSet.getId() == -5 || this.mediaSet.getId() == -6 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8 || this.mediaSet.getId() > 1) {
            menuList.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.vector_dialog_artwork));
        }
        if (this.mediaSet.getId() == -6) {
            menuList.add(MenuItem2.create(R.string.hide_from_list, R.drawable.vector_dialog_audio_hide));
        }
        // The shortcut entry also requires ShortcutSupport.isSupported for the current activity.
        // This is the only test using >= 1, so id 1 qualifies here but not for rename or list
        // delete.
        if ((this.mediaSet.getId() == -5 || this.mediaSet.getId() == -3 || this.mediaSet.getId() == -2 || this.mediaSet.getId() == -11 || this.mediaSet.getId() == -6 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8 || this.mediaSet.getId() >= 1) && ShortcutSupport.isSupported(activity)) {
            menuList.add(MenuItem2.create(R.string.add_to_home_screen, R.drawable.vector_dialog_add_to_screen));
        }
        if (this.mediaSet.getId() > 1) {
            menuList.add(MenuItem2.create(R.string.list_delete, R.drawable.vector_dialog_delete));
        }
        // This delete entry uses R.string.video_delete, distinct from list_delete, though
        // onMenuItemClick builds the same DeleteDialog for both.
        if(this.mediaSet.getId() == -5 || this.mediaSet.getId() == -6 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8){
            menuList.add(MenuItem2.create(R.string.video_delete,R.drawable.vector_dialog_delete));
        }
        return menuList;
    }

    @Override
    protected void initTitleView(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.initTitleView(layoutInflater, linearLayout);
        ImageView im1 = linearLayout.findViewById(R.id.icon1);
        // icon1 is wired to share for ids above 0, id 1 included, and for the four listed negative
        // ids; other sets get no listener on it.
        if (this.mediaSet.getId() == -5 || this.mediaSet.getId() == -6 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8|| this.mediaSet.getId() > 0) {
            im1.setVisibility(0);
            im1.setOnClickListener(this);
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The sheet is dismissed first, then the title resource picks the branch. Rename, artwork
        // and both deletes only assign dialog and fall through to the single show call, while
        // every other branch returns early. A title matching none of the tests reaches the return
        // after the play_next test and does nothing.
        dismiss();
        int titleRes = menuItem.getTitleRes();
        BDialogFragment dialog;
        if (titleRes != R.string.dlg_manage_artwork) {
            if (titleRes != R.string.share) {
                if (titleRes != R.string.operation_play) {
                    if (titleRes != R.string.add_to_queue) {
                        if (titleRes != R.string.list_delete) {
                            if (titleRes != R.string.video_delete){
                                if (titleRes != R.string.list_rename) {
                                    if (titleRes != R.string.add_to_list) {
                                        if (titleRes != R.string.add_to_home_screen) {
                                            if (titleRes != R.string.hide_from_list) {
                                                // Play next queries the items on the background
                                                // executor and posts the list back through
                                                // MainThreadExecutor, so the controller is called on
                                                // the main thread. The list is final so the inner
                                                // Runnable can capture it.
                                                if (titleRes == R.string.play_next) {
                                                    BackgroundExecutor.getExecutor().execute(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            final List<MediaItem> items = MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0);
                                                            MainThreadExecutor.getInstance().execute(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    AudioController.getInstance().addListNext(items);
                                                                }
                                                            });
                                                        }
                                                    });
                                                    return;
                                                }
                                                return;
                                            }
                                            // Hiding runs entirely on the background thread,
                                            // including the player notification, which removes
                                            // the folder's songs from the queue by its path.
                                            BackgroundExecutor.getExecutor().execute(new Runnable() {

                                                @Override
                                                public void run() {
                                                    MediaLibrary.setFolderVisible(false, mediaSet.getPath());
                                                    AudioController.getInstance().removeMusicInFolder(mediaSet.getPath());
                                                }
                                            });
                                            return;
                                        } else {
                                            // Pins a launcher shortcut for the set; the entry
                                            // exists only when ShortcutSupport reported support.
                                            ShortcutUtil.addToHomeScreen(activity, mediaSet);
                                            return;
                                        }
                                    } else if (ClickThrottle.canClick()) {
                                        // A refused throttle check returns with the sheet already
                                        // dismissed and no picker opened.
                                        ActivityPlaylistSelect.startWithSet(activity, mediaSet);
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                // Rename reuses PlaylistNameDialog in its rename form for this
                                // set, with the fixed arguments 1 and 0.
                                dialog = PlaylistNameDialog.newRenameInstance(mediaSet, 1, 0);
                            }else{
                                // Same type-3 DeleteDialog as the list_delete branch, over a
                                // selection holding the whole set.
                                dialog = DeleteDialog.newInstance(3, new MediaSelection().setMediaSet(mediaSet));
                            }
                        } else {
                            dialog = DeleteDialog.newInstance(3, new MediaSelection().setMediaSet(mediaSet));
                        }
                    } else {
                        MediaSet mediaSet2 = mediaSet;
                        // Unlike play next, this query runs on the calling thread before queuing.
                        // An empty result shows the list_is_empty toast and queues nothing.
                        List<MediaItem> v = MediaLibrary.queryItems(0, mediaSet2, mediaSet2.getId() < 0);
                        if (v.isEmpty()) {
                            ToastUtil.show(activity, (int) R.string.list_is_empty);
                            return;
                        } else {
                            AudioController.getInstance().addAllToQueue(v);
                            return;
                        }
                    }
                } else {
                    MediaSet mediaSet2 = mediaSet;
                    // An empty set shows a toast instead of playing; otherwise playback starts at
                    // index 0, the first queried item.
                    List<MediaItem> v = MediaLibrary.queryItems(0, mediaSet2, mediaSet2.getId() < 0);
                    if (v.isEmpty()) {
                        ToastUtil.show(activity, (int) R.string.list_is_empty);
                        return;
                    }
                    AudioController.getInstance().playListAt(v, 0);
                    return;
                }
            } else {
                MediaSet mediaSet2 = mediaSet;
                // The share branch mirrors onClick: it queries the items, shows a toast on an
                // empty result, and otherwise shares the whole list.
                List<MediaItem> v = MediaLibrary.queryItems(0, mediaSet2, mediaSet2.getId() < 0);
                if (v.isEmpty()) {
                    ToastUtil.show(activity, (int) R.string.list_is_empty);
                } else {
                    ShareUtils.share(activity, v);
                }
                return;
            }
        } else {
            // The artwork dialog receives the set wrapped in AlbumData.
            dialog = AlbumArtworkDialog.newInstance(new AlbumData(this.mediaSet));
        }
        // Reached only by the rename, artwork and two delete branches, each of which sets dialog.
        // The cast requires a BaseActivity host.
        dialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), (String) null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        mediaSet = bundle.getParcelable("set");
    }

    @Override
    protected String getTitle() {
        // Id -6 is titled by its label, every other set by its name.
        return this.mediaSet.getId()==-6?this.mediaSet.getLabel(): this.mediaSet.getName();
    }

    @Override
    public void onClick(View view) {
        // icon1 shares every item of the set after closing the sheet. The query runs on the
        // calling thread, and an empty set shows a toast instead.
        if (view.getId() == R.id.icon1) {
            dismiss();
            final List<MediaItem> v = MediaLibrary.queryItems(0, mediaSet, mediaSet.getId() < 0);
            if (v.isEmpty()) {
                ToastUtil.show(activity, (int) R.string.list_is_empty);
            } else {
                ShareUtils.share(activity, v);
            }
        }
    }
}
