/*
 * Shows a rename field for a cut copy of a video and, on confirm, hands the chosen output path to
 * a listener instead of cutting anything itself. The video arrives as a parcelable argument and is
 * read in onCreateView. That method derives baseName and extension from the video path and
 * pre-fills the field with a free "Cut_" name. onClick later joins the typed name with the same
 * save folder and extension, and checks again that no such file exists before calling onCut. The
 * edit field's background is tinted with the theme accent only while it has focus.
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
import android.widget.TextView;

import app.player.common.MediaItemUtils;
import app.player.common.RequestCodes;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.KeyboardUtil;
import util.PathUtil;
import util.ToastUtil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import java.io.File;

public class CutVideoDialog extends BaseDialog implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText editText;
    private MediaItem mediaItem;
    private String baseName, extension;

    // Appends "_<counter>" to the name, counting up until no file with that name exists in the save folder.
    private String uniqueFileName(String baseName, int counter) {
        // On the first call the whole name gets "_1"; on later calls the previous "_n" suffix is
        // cut off at the last underscore and replaced, so suffixes don't pile up. Example:
        // "Cut_clip" tries "Cut_clip_1", and if that file exists it recurses with "Cut_clip_1" and
        // counter 2, yielding "Cut_clip_2". Even when "Cut_clip" itself is free, the suggestion
        // still carries "_1".
        String newFileName = (counter == 1 ? baseName
                : baseName.substring(0, baseName.lastIndexOf("_"))) + "_" + counter;
        // Uses the same folder and extension as the path built in onClick, so a suggested name
        // normally passes that method's existence check.
        String newFilePath = RequestCodes.savePath
                + File.separator
                + newFileName
                + extension;
        // Recursion ends at the first counter whose file is absent, so the number of calls equals
        // the number of taken names plus one.
        return new File(newFilePath).exists() ? uniqueFileName(newFileName, counter + 1) : newFileName;
    }

    /**
     * Stores the item under the "video" key, which onCreateView reads back; build the dialog
     * through this method so the arguments are set.
     */
    public static CutVideoDialog newInstance(MediaItem mediaItem) {
        CutVideoDialog cutVideoDialog = new CutVideoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        cutVideoDialog.setArguments(bundle);
        return cutVideoDialog;
    }

    /**
     * Receives the full output path: save folder, separator, the trimmed typed name and the source
     * extension.
     */
    public interface OnCutListener {
        void onCut(String cutFilePath);
    }

    private OnCutListener listener;

    public void setOnCutListener(OnCutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // A TextView tagged "dialogView" gets the dialog text colour, and returning true marks the
        // tag as handled. Any other tag or view goes to the base class.
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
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
                dismiss();
                break;
            case R.id.dialog_button_ok:
                // The name is trimmed, so input made only of spaces counts as empty and shows
                // input_error.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this.activity, R.string.input_error);
                } else {
                    String url = RequestCodes.savePath + File.separator + name + extension;
                    // If the file already exists, a toast is shown and the dialog stays open so
                    // the user can change the name.
                    if (new File(url).exists()) {
                        ToastUtil.show(this.activity, R.string.name_exist);
                    } else {
                        // The dialog closes before the listener runs, and with no listener set the
                        // confirmation only closes it.
                        dismiss();
                        if (listener != null)
                            listener.onCut(url);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null item, baseName and extension stay null and the field starts empty; the
        // keyboard is then not forced open.
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_cut_video, container, false);
        editText = view.findViewById(R.id.edit);
        editText.setOnFocusChangeListener(this);
        MediaItemUtils.applyLengthLimit(this.editText, this.activity, 60);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        if (mediaItem != null) {
            // The extension is taken from the source path, so the cut file keeps the same
            // container type as the input.
            baseName = PathUtil.getNameWithoutExtension(mediaItem.getPath());
            extension = PathUtil.getExtension(mediaItem.getPath(), true);
            editText.setText(String.valueOf(uniqueFileName("Cut_" + baseName, 1)));
            editText.setSelectAllOnFocus(true);
            KeyboardUtil.showKeyboard(editText, activity);
        }
        // Theming runs last, after every tagged view exists, so interpretTag can reach the
        // TextViews in the inflated layout.
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A fresh drawable is loaded on each focus change, so the filter set here affects only the
        // background given to this field.
        Drawable drawable = ((BaseActivity) this.activity).getResources().getDrawable(R.drawable.dialog_edit_selector);
        // A LightingColorFilter with the accent colour as multiplier tints the selector while the
        // field is focused; passing null clears the tint when focus leaves.
        drawable.setColorFilter(hasFocus ? new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1) : null);
        editText.setBackgroundDrawable(drawable);
    }
}
