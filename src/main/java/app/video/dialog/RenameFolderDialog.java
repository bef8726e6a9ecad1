/*
 * Renames a media folder by moving its items into a sibling folder with the typed name.
 * newInstance stores the set under "data", and onViewCreated reads it back, pre-fills the field
 * with the current name and shows the keyboard. onClick keeps the dialog open on an empty or taken
 * name and shows a toast. Otherwise it queries the folder's items through MediaLibrary and passes
 * them, with the old and new paths, to HiddenMediaUtil.moveMediaToFolder. The field background
 * always carries the accent tint.
 */
package app.video.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.hidden.HiddenMediaUtil;
import data.MediaLibrary;
import app.player.common.MediaItemUtils;
import app.theme.ViewTagInterpreter;
import app.theme.ThemeManager;
import util.KeyboardUtil;
import util.ToastUtil;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.io.File;
import java.util.List;

public class RenameFolderDialog extends BaseDialog implements View.OnClickListener {

    private MediaSet mediaSet;
    private EditText nameEdit;

    public static RenameFolderDialog newInstance(MediaSet set) {
        RenameFolderDialog dialog = new RenameFolderDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // SOFT_INPUT_ADJUST_PAN | SOFT_INPUT_STATE_ALWAYS_VISIBLE
        return 37;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                // Cancel breaks out of the switch to reach the dismiss() call after it.
                break;
            case R.id.dialog_button_ok:
                // The name is not trimmed, so only a truly empty string is refused here.
                String name = nameEdit.getText().toString();
                BActivity dActivity;
                int resId;
                if (TextUtils.isEmpty(name)) {
                    dActivity = this.activity;
                    resId = R.string.video_folder_name_null;
                } else {
                    String filePath = mediaSet.getPath();
                    String parentPath = new File(filePath).getParent();
                    // The new folder sits beside the old one. Example: "/sdcard/Movies/Trip"
                    // renamed to "Holiday" targets "/sdcard/Movies/Holiday".
                    String newFilePath = parentPath + File.separator + name;
                    // The move happens only when nothing exists at the target path; an existing
                    // file or folder of that name leads to the name_exist toast.
                    if (!new File(newFilePath).exists()) {
                        List<MediaItem> allMusicInFolder = MediaLibrary.queryItems(1, mediaSet, false);
                        HiddenMediaUtil.moveMediaToFolder(this.activity, allMusicInFolder, filePath, newFilePath);
                        // Leaves the switch so the dialog is dismissed after the move is
                        // requested.
                        break;
                    } else {
                        dActivity = this.activity;
                        resId = R.string.name_exist;
                    }
                }
                // The two refusal paths share this toast and then return, so the dialog stays open
                // for another try.
                ToastUtil.show(dActivity, resId);
                return;
            // Clicks from any other view are ignored and leave the dialog open.
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_layout_rename_folder, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The set must be read before the field is filled, since it supplies the starting text and
        // the old path used in onClick.
        mediaSet = getArguments().getParcelable("data");
        super.onViewCreated(view, savedInstanceState);
        nameEdit = view.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().setViewTag(nameEdit, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        MediaItemUtils.setupEditText(nameEdit, activity);
        Drawable drawable = ((BaseActivity) this.activity).getResources().getDrawable(R.drawable.dialog_edit_selector);
        // The accent tint is applied once and is not tied to focus, unlike the cut dialog's field.
        drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1));
        nameEdit.setBackgroundDrawable(drawable);
        nameEdit.setText(mediaSet.getName());
        MediaItemUtils.setupEditText(nameEdit, activity);
        // Combined with the pre-filled current name, the whole old name is selected, so typing
        // replaces it.
        nameEdit.setSelectAllOnFocus(true);
        KeyboardUtil.showKeyboard(nameEdit, activity);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
    }
}
