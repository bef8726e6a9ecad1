/*
 * Rename dialog for one media file that keeps the file's folder and extension. The item travels in
 * the arguments under "data". onViewCreated reads it, fills the edit box with the current name
 * without its extension, selects it all and opens the keyboard. OK checks the input and, when the
 * name really changes, calls HiddenMediaUtil.renameMedia.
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

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;
import app.player.common.MediaItemUtils;
import app.hidden.HiddenMediaUtil;
import app.theme.ThemeManager;
import app.theme.ViewTagInterpreter;
import util.KeyboardUtil;
import util.PathUtil;
import util.ToastUtil;

import java.io.File;

public class VideoRenameDialog extends BaseDialog implements View.OnClickListener {
    private MediaItem item;
    private EditText nameEdit;

    public static VideoRenameDialog newInstance(MediaItem item) {
        VideoRenameDialog dialog = new VideoRenameDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View v) {
        // The outcomes of the switch are: an empty input shows an error and keeps the dialog open;
        // an unchanged name reports success and closes without renaming; an existing target shows
        // an error and stays open; a valid new name is renamed and the dialog closes. Cancel falls
        // out of the switch to dismiss, and any other view id returns without action.
        String titleName;
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                String path = item.getPath();
                String oldParent = new File(path).getParent();
                String oldName = PathUtil.getNameWithoutExtension(path);
                String oldExtension = PathUtil.getExtension(path, true);
                // The input is trimmed first, so input made only of spaces counts as empty.
                titleName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(titleName)) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                // Example: the path "/x/Movies/clip.mp4" with input " trip " builds
                // "/x/Movies/trip" followed by whatever PathUtil.getExtension(path, true)
                // returned.
                String newName = oldParent + File.separator + titleName + oldExtension;
                File file = new File(newName);
                // The comparison is case-sensitive, so changing only the letter case goes on to
                // the exists check and the rename.
                if (oldName.equals(titleName)) {
                    KeyboardUtil.hide(nameEdit, activity);
                    ToastUtil.show(activity, R.string.rename_success);
                    dismiss();
                    return;
                } else if (file.exists()) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                } else {
                    KeyboardUtil.hide(nameEdit, activity);
                    // The false argument is passed through to renameMedia unchanged. After this
                    // the break reaches the shared dismiss call.
                    HiddenMediaUtil.renameMedia(activity, item, newName, false);
                    break;
                }
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout parameters on its root element are not
        // applied.
        return inflater.inflate(R.layout.layout_dialog_video_rename, (ViewGroup) null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The item is read before super.onViewCreated so it is already set when the base class
        // runs.
        item = (MediaItem) getArguments().getParcelable("data");
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().setViewTag(nameEdit, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");

        BaseActivity baseActivity = (BaseActivity) activity;
        MediaItemUtils.setupEditText(nameEdit, activity);

        Drawable editDrawable = baseActivity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        // The edit background is tinted with the current theme's accent color through a
        // LightingColorFilter.
        editDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1));
        nameEdit.setBackgroundDrawable(editDrawable);
        nameEdit.setText(PathUtil.getNameWithoutExtension(item.getPath()));
        MediaItemUtils.setupEditText(nameEdit, activity);
        nameEdit.setSelectAllOnFocus(true);
        // Select-all on focus plus the keyboard lets the user type a replacement name straight
        // away.
        KeyboardUtil.showKeyboard(nameEdit, activity);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
    }
}
