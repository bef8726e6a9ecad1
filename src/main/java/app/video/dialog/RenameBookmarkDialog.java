/*
 * Lets the user rename one video bookmark. newInstance stores the bookmark in the arguments under
 * "data", and onViewCreated reads it back from there. onViewCreated fills the edit box with the
 * stored name, selects it and shows the keyboard. OK trims the text, saves it to the bookmark,
 * writes it through MediaLibrary, posts a VideoBookmarkEvent and closes; Cancel only closes.
 * interpretTag turns any "dialogTitle"-tagged TextView white.
 */
package app.video.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;
import app.player.common.TimeFormatter;
import app.player.common.MediaItemUtils;
import app.theme.ViewTagInterpreter;
import util.EditTextUtil;
import util.KeyboardUtil;
import data.MediaLibrary;
import app.bus.EventBus;
import app.event.VideoBookmarkEvent;
import app.theme.Theme;
import app.theme.ThemeManager;

public class RenameBookmarkDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEdit;
    /**
     * Null until onViewCreated reads it from the arguments, so onClick relies on the view having
     * been created first.
     */
    private VideoBookmark bookmark;

    public static RenameBookmarkDialog newInstance(VideoBookmark bookmark) {
        RenameBookmarkDialog dialog = new RenameBookmarkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", bookmark);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Returns true for this tag, so super is skipped even when the view is not a TextView and
        // is left unstyled; every other tag falls through to the base class.
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Only surrounding whitespace is dropped. An all-space entry saves an empty name, and
            // the next time the dialog opens it falls back to the position-based title.
            String name = nameEdit.getText().toString().trim();
            bookmark.setName(name);
            MediaLibrary.updateBookmark(bookmark);
            // The event carries the same bookmark instance that was just written through
            // MediaLibrary.
            EventBus.getInstance().post(VideoBookmarkEvent.create(1, bookmark));
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_video_rename, null);
    }

    @Override
    public void onViewCreated(View ret, Bundle savedInstanceState) {
        super.onViewCreated(ret, savedInstanceState);
        // The key must match the one used in newInstance; without arguments, getArguments()
        // returns null and this line throws.
        bookmark = getArguments().getParcelable("data");
        nameEdit = ret.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().setViewTag(nameEdit, ViewTagInterpreter.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.applyColors(nameEdit, Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        // Computed every time, though it is only used when the bookmark has no name.
        String format = TimeFormatter.formatDuration(bookmark.getPosition());
        nameEdit.setText(TextUtils.isEmpty(bookmark.getName()) ? ((BaseActivity) activity).getString(R.string.bookmark_title, format) : bookmark.getName());
        // Selecting the whole prefilled name means the first keystroke replaces it instead of
        // appending.
        Selection.selectAll(nameEdit.getText());
        MediaItemUtils.setupEditText(nameEdit, activity);
        KeyboardUtil.showKeyboard(nameEdit, activity);
        ret.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ret.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
    }
}
