/*
 * Asks for a playlist name and then, depending on the mode argument, renames an existing set (mode
 * 1) or creates a new one and continues. Mode 0 opens a screen to choose the new set's contents,
 * mode 2 adds items handed over through ArgumentStore, and mode 3 gives the new set to a
 * VideoPlaylistFragment. The listType argument picks which kind of set MediaLibrary works on and
 * which screens and messages are used. onCreateView reads the arguments and pending items and
 * prefills the name, and onClick validates it and does the work. onSaveInstanceState puts the
 * pending items back in ArgumentStore so that a recreated dialog finds them.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.player.common.MediaItemUtils;
import event.MediaSetRenamedEvent;
import data.MediaLibrary;
import app.player.AudioController;
import util.ArgumentStore;
import util.KeyboardUtil;
import util.ToastUtil;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.mine.videoplayer.R;

import ui.video.VideoPlaylistFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistNameDialog extends BaseDialog implements View.OnClickListener {
    private int listType;
    private EditText nameEdit;
    /**
     * Handled in onClick as 0, 1, 2 or 3; any other value creates a set and does nothing more with
     * it.
     */
    private int mode;
    /**
     * Set being renamed; read from the "set" argument and used only in mode 1.
     */
    private MediaSet playlist;
    /**
     * Items to add in mode 2, taken from ArgumentStore under "DialogNewPlayList"; may be null.
     */
    private List cachedItems;

    /**
     * Supplies no "set" argument, so mode 1 cannot work with a dialog made here.
     */
    public static PlaylistNameDialog newInstance(int mode, int listType) {
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", listType);
        bundle.putInt("target", mode);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The set is stored under "set", which only the rename path in mode 1 reads.
     */
    public static PlaylistNameDialog newRenameInstance(MediaSet set, int mode, int listType) {
        PlaylistNameDialog dialog = new PlaylistNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", mode);
        bundle.putInt("listType", listType);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    // SOFT_INPUT_ADJUST_PAN | SOFT_INPUT_STATE_ALWAYS_VISIBLE
    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId != R.id.dialog_button_cancel) {
            if (viewId == R.id.dialog_button_ok) {
                // The name is trimmed, so a name of only spaces counts as empty. An empty name, or
                // one that MediaLibrary.isNameExist reports for this listType, shows an error
                // toast and keeps the dialog open.
                String name = this.nameEdit.getText().toString().trim();
                BActivity bActivity;
                int errorRes;
                if (name.isEmpty()) {
                    bActivity = this.activity;
                    errorRes = R.string.equalizer_edit_input_error;
                } else if (MediaLibrary.isNameExist(name, this.listType)) {
                    bActivity = this.activity;
                    errorRes = R.string.name_exist;
                } else {
                    if (1 == this.mode) {
                        // The copy is taken before renaming so that MediaSetRenamedEvent carries
                        // the set's old state next to the renamed one.
                        MediaSet oldSet = new MediaSet();
                        oldSet.copyFrom(this.playlist);

                        MediaLibrary.renameMediaSet(this.listType, this.playlist, name);
                        this.playlist.setName(name);
                        ToastUtil.show(this.activity, R.string.rename_success);
                        AudioController.getInstance().postCustomEvent(new MediaSetRenamedEvent(oldSet, this.playlist));
                    } else {
                        final MediaSet createdSet = MediaLibrary.createMediaSet(name, this.listType);
                        if (2 == this.mode) {
                            if (this.listType == 0) {
                                // For listType 0, the toast reports success when at least one item
                                // was added; zero shows the list_contains_music message.
                                boolean added = MediaLibrary.addToSet(createdSet.getId(), this.cachedItems) > 0;
                                ToastUtil.show(this.activity, added ? R.string.succeed : R.string.list_contains_music);
                            } else {
                                // Other list types skip addToSet when no items were handed over,
                                // and the count picks the message: 0 gives list_contains_video, 1
                                // the single-item text, and 2 or more the multi-item text with the
                                // count.
                                int addedCount = 0;
                                if (this.cachedItems != null) {
                                    addedCount = MediaLibrary.addToSet(createdSet.getId(), this.cachedItems);
                                }
                                ToastUtil.show(this.activity, addedCount == 0 ? getResources().getString(R.string.list_contains_video) : getResources().getString(addedCount > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, addedCount));
                            }
                        } else if (this.mode == 0) {
                            KeyboardUtil.hide(this.nameEdit, this.activity);
                            // An ActivityPlaylistSelect host takes the new set directly. Any other
                            // host gets a screen started 100 ms later from the clicked view:
                            // ActivityMusicSelect for listType 0 and ActivityAddVideoToPlayList
                            // otherwise.
                            if (this.activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) this.activity).onSetSelected(createdSet);
                            } else {
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PlaylistNameDialog.this.listType == 0) {
                                            ActivityMusicSelect.start(PlaylistNameDialog.this.activity, createdSet);
                                        } else {
                                            ActivityAddVideoToPlayList.start2(PlaylistNameDialog.this.activity, createdSet);
                                        }
                                    }
                                }, 100);
                            }
                        } else if (3 == this.mode) {
                            KeyboardUtil.hide(this.nameEdit, this.activity);

                            // Only a VideoPlayListActivity host is handled, and only when its
                            // fragment is found under the class-name tag; otherwise the set is
                            // created with nothing added.
                            if (this.activity instanceof VideoPlayListActivity) {
                                VideoPlaylistFragment videoPlaylistFragment = (VideoPlaylistFragment) ((BaseActivity) this.activity).getSupportFragmentManager().findFragmentByTag(VideoPlaylistFragment.class.getName());
                                if (videoPlaylistFragment != null) {
                                    videoPlaylistFragment.addVideosToPlaylist(createdSet);
                                }
                            }
                        }
                    }
                    // Every successful path ends here: listeners are told the list changed and the
                    // dialog closes.
                    AudioController.getInstance().notifyMusicListChanged();
                    dismiss();
                    return;
                }
                ToastUtil.show(bActivity, errorRes);
                return;
            }
            return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String defaultName;
        if (getArguments() != null) {
            this.mode = getArguments().getInt("target", 0);
            this.listType = getArguments().getInt("listType", 0);
            this.playlist = getArguments().getParcelable("set");
        }
        // The items are read each time the view is created; onSaveInstanceState writes them back
        // so they survive a recreation.
        this.cachedItems = (List) ArgumentStore.get("DialogNewPlayList", true);
        View root = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameEdit = (EditText) root.findViewById(R.id.new_playlist_edittext);
        MediaItemUtils.setupEditText(this.nameEdit, this.activity);
        KeyboardUtil.showKeyboard(this.nameEdit, this.activity);
        if (1 == this.mode) {
            ((TextView) root.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            this.nameEdit.setText(this.playlist.getName());
        } else {
            // Default names are the new-list label, a space and the smallest number from 1 that is
            // not already used; if "label 1" and "label 2" exist, "label 3" is chosen.
            List mediaSets = MediaLibrary.queryMediaSets(this.listType, true, false);
            List takenNames = new ArrayList(mediaSets.size());
            for (Object next : mediaSets) {
                takenNames.add(((MediaSet) next).getName());
            }
            int i = 1;
            defaultName = ((BaseActivity) this.activity).getString(R.string.new_list);
            defaultName = defaultName + " ";
            while (takenNames.contains(defaultName + i)) {
                i++;
            }
            defaultName = defaultName + i;
            this.nameEdit.setText(defaultName);
        }
        // The whole name is selected so that typing replaces it.
        Selection.selectAll(this.nameEdit.getText());
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The keyboard is hidden before the base dismissal runs, in every mode.
        KeyboardUtil.hide(this.nameEdit, this.activity);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ArgumentStore.put("DialogNewPlayList", this.cachedItems);
    }
}
