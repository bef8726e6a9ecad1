/*
 * A dialog that reads the entry from its arguments and shows its name in a single-line field with
 * all text selected. On OK the trimmed text goes to rename, which checks it, sets it on the entry
 * object, then stores it by URL on a worker and posts the change event; Cancel only dismisses.
 */
package history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.video.entity.WatchItem;
import com.mine.videoplayer.R;

import app.player.AudioController;
import event.WatchHistoryChangedEvent;
import executor.BackgroundExecutor;
import util.ToastUtil;

/**
 * Renames an entry of the stream watch history. The new name is saved off the main thread and a
 * WatchHistoryChangedEvent then tells the history screens to reload.
 */
public class RenameDialog extends BDialogFragment {

    /**
     * Argument key under which newInstance stores the entry and onCreateDialog reads it back.
     */
    private static final String KEY_ITEM = "watchItem";

    /**
     * Set in onCreateDialog, so a recreated dialog reads the field it built itself when OK is
     * tapped.
     */
    private EditText nameEdit;

    /** The entry travels in the arguments, so it survives the fragment being recreated. */
    public static RenameDialog newInstance(WatchItem item) {
        RenameDialog dialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ITEM, item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null when the arguments lack the entry; the field then starts empty and rename does
        // nothing.
        final WatchItem item = requireArguments().getParcelable(KEY_ITEM);
        nameEdit = new EditText(requireContext());
        nameEdit.setSingleLine(true);
        if (item != null && item.getName() != null) {
            nameEdit.setText(item.getName());
            // Selecting everything lets the first keystroke replace the old name.
            Selection.selectAll(nameEdit.getText());
        }
        FrameLayout frame = new FrameLayout(requireContext());
        // 20 dp in pixels; at density 2 this gives 40 px left and right and 20 px on top.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding / 2, padding, 0);
        frame.addView(nameEdit);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rename)
                .setView(frame)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming turns an all-blank name into an empty one, which rename
                        // refuses.
                        rename(item, nameEdit.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** An empty name is refused with a toast; an unchanged one saves nothing. */
    private void rename(final WatchItem item, String name) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(requireContext(), R.string.rename_error);
            return;
        }
        // Compares the trimmed text, so "Movie " against a stored "Movie" also counts as
        // unchanged.
        if (name.equals(item.getName())) {
            return;
        }
        // The entry object gets the new name before the worker writes it to the database.
        item.setName(name);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The write comes before the event, so screens that reload on the event read the
                // new name.
                WatchHistoryDataProvider.update(item);
                AudioController.getInstance().postCustomEvent(new WatchHistoryChangedEvent());
            }
        });
    }
}
