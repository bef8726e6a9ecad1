package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.drawable.MediaSetUtil;
import app.hidden.HiddenMediaUtil;
import app.player.AudioController;
import data.MediaLibrary;
import executor.BackgroundExecutor;
import selection.MediaSelection;
import util.ToastUtil;

/**
 * Confirms and carries out a removal. Type 1 deletes the files of the selected items (or of all
 * items of the selected set) from the device, or takes library videos out of the lists only (to
 * the recycle bin), type 2 removes the items from the selected playlist, type 3 deletes the
 * selected playlist, type 4 empties the selected set (set -9 is the play queue).
 */
public class DeleteDialog extends BaseDialog implements View.OnClickListener {
    public static final int TYPE_DELETE_FILES = 1;
    public static final int TYPE_REMOVE_FROM_SET = 2;
    public static final int TYPE_DELETE_SET = 3;
    public static final int TYPE_CLEAR_SET = 4;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private int type;
    private MediaSet mediaSet;
    private ArrayList<MediaItem> items;
    private CheckBox deleteFileBox;

    public static DeleteDialog newInstance(int type, MediaSelection selection) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("set", selection.getMediaSet());
        List<MediaItem> selected = selection.getItems();
        args.putParcelableArrayList("items", selected == null ? new ArrayList<MediaItem>() : new ArrayList<>(selected));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        type = args.getInt("type", TYPE_DELETE_FILES);
        mediaSet = args.getParcelable("set");
        items = args.getParcelableArrayList("items");
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete, container, false);
        ((TextView) view.findViewById(R.id.delete_dialog_message)).setText(buildMessage());
        deleteFileBox = view.findViewById(R.id.delete_dialog_delete_file_box);
        // A library video may also only leave the lists: its file stays and the recycle bin
        // keeps it.
        if (type == TYPE_DELETE_FILES && !items.isEmpty() && items.get(0).isVideo() && !isHidden(items)) {
            deleteFileBox.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    private String buildMessage() {
        String setName = mediaSet == null ? "" : MediaSetUtil.getSetName(mediaSet);
        switch (type) {
            case TYPE_REMOVE_FROM_SET:
                return getString(R.string.delete_dialog_remove_from_set, items.size(), setName);
            case TYPE_DELETE_SET:
                return getString(R.string.delete_dialog_delete_set, setName);
            case TYPE_CLEAR_SET:
                return getString(R.string.delete_dialog_clear_set, setName);
            default:
                if (items.size() == 1) {
                    return getString(R.string.delete_dialog_delete_file, items.get(0).getTitle());
                }
                return items.isEmpty() ? getString(R.string.delete_dialog_delete_set_files, setName)
                        : getString(R.string.delete_dialog_delete_files, items.size());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            Context context = getActivity();
            if (context != null) {
                perform(context);
            }
        }
        dismiss();
    }

    private void perform(final Context context) {
        if (type == TYPE_DELETE_FILES) {
            deleteFiles(context);
            return;
        }
        if (type == TYPE_CLEAR_SET && mediaSet != null && mediaSet.getId() == -9) {
            // The play queue lives in the player, which works on the main thread.
            AudioController.getInstance().clearQueue();
            ToastUtil.show(context, R.string.delete_succeed);
            return;
        }
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                if (type == TYPE_REMOVE_FROM_SET && mediaSet != null) {
                    done = MediaLibrary.removeFromSet(mediaSet.getId(), items);
                } else if (type == TYPE_DELETE_SET && mediaSet != null) {
                    MediaLibrary.deleteMediaSets(Collections.singletonList(mediaSet));
                    done = true;
                } else if (type == TYPE_CLEAR_SET && mediaSet != null) {
                    done = clearSet();
                }
                final boolean succeeded = done;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().notifyMusicListChanged();
                        ToastUtil.show(appContext, succeeded ? R.string.delete_succeed : R.string.failed);
                    }
                });
            }
        });
    }

    /**
     * Empties a set of the library: it loses all its entries, the files stay.
     */
    private boolean clearSet() {
        List<MediaItem> content = MediaLibrary.queryItems(mediaSet.getSourceType(), mediaSet, false);
        return content.isEmpty() || MediaLibrary.removeFromSet(mediaSet.getId(), content);
    }

    /**
     * Deletes the files through the hidden-media task runner, which shows the progress and
     * updates the library and the queues. A set without listed items gives its own items.
     */
    private void deleteFiles(final Context context) {
        final boolean deleteFile = deleteFileBox.isChecked();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> targets = new ArrayList<>(items);
                if (targets.isEmpty() && mediaSet != null) {
                    targets.addAll(MediaLibrary.queryItems(mediaSet.getSourceType(), mediaSet, false));
                }
                if (targets.isEmpty()) {
                    return;
                }
                final int listIndex = targets.get(0).isVideo() ? 1 : 0;
                final boolean hidden = isHidden(targets);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        HiddenMediaUtil.deleteMedia(context, targets, listIndex, hidden, deleteFile);
                    }
                });
            }
        });
    }

    /**
     * Items of the privacy folder live in the hidden list, not in the library.
     */
    private boolean isHidden(List<MediaItem> targets) {
        return (mediaSet != null && mediaSet.getId() == -14) || targets.get(0).getHiddenState() == 3;
    }
}
