/*
 * Shows one track's file details and lets the user edit its title, album, artist and genre.
 * onCreateView fills fixed labels for path, duration, size and modification date and fills the
 * four fields. For read-only items it disables the fields; otherwise it limits each to 120
 * characters and brings up the keyboard. onClick writes the edits into the MediaItem, hands
 * library storage, player update and list notification to BackgroundExecutor, and dismisses the
 * dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.player.common.MediaItemUtils;
import executor.BackgroundExecutor;
import data.MediaLibrary;
import app.player.AudioController;
import app.player.MediaItemComparator;
import app.theme.Theme;
import util.ColorUtil2;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.StringUtil;
import app.player.common.TimeFormatter;
import util.DateUtil;
import util.ToastUtil;
import util.ViewUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

public class SongDetailDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    /**
     * Track from the "music" argument; onClick changes it in place before the background save
     * reads it.
     */
    private MediaItem mediaItem;

    public static SongDetailDialog newInstance(MediaItem mediaItem) {
        SongDetailDialog dialogMusicDetail = new SongDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", mediaItem);
        dialogMusicDetail.setArguments(bundle);
        return dialogMusicDetail;
    }

    @Override
    public boolean interpretTag(Theme theme, Object obj, View view) {
        // Only the "dialogEditText" tag is styled here; any other tag goes to the base class.
        if (!"dialogEditText".equals(obj)) {
            return super.interpretTag(theme, obj, view);
        }
        EditText editText = (EditText) view;
        EditTextUtil.setCursorColor(editText, theme.getAccentColor());
        EditTextUtil.applyColors(editText, theme.getHintColor(), theme.getAccentColor());
        Drawable wrap = DrawableCompat.wrap(view.getBackground());
        // The background tint uses the accent color for the first state set and a fixed color for
        // the disabled state.
        DrawableCompat.setTintList(wrap, new ColorStateList(new int[][]{new int[]{16842908, 16842910}, ColorUtil2.STATE_DISABLED}, new int[]{theme.getAccentColor(), -3355444}));
        ViewUtils.setBackground(view, wrap);
        return true;
    }

    @Override
    public void onClick(View view) {
        // For read-only items, and for every button other than OK, the click only dismisses and
        // nothing is saved.
        if (!this.mediaItem.isReadOnly() && view.getId() == R.id.dialog_button_ok) {
            String text = EditTextUtil.getText(this.albumEdit, true);
            final String text2 = EditTextUtil.getText(this.nameEdit, true);
            final String text3 = EditTextUtil.getText(this.artistEdit, true);
            final String text4 = EditTextUtil.getText(this.genreEdit, true);
            // All four fields must be non-empty as StringUtil.isEmpty sees them; any empty one
            // shows an error toast and leaves the dialog open with the item unchanged.
            if (!(StringUtil.isEmpty(text) || StringUtil.isEmpty(text2) || StringUtil.isEmpty(text3) || StringUtil.isEmpty(text4))) {
                // The fields are set on this thread before the task starts, so the background save
                // and AudioController.updateItem see the new values.
                this.mediaItem.setAlbum(text);
                this.mediaItem.setTitle(text2);
                this.mediaItem.setArtist(text3);
                this.mediaItem.setGenre(text4);
                // Storage, player update, list notification and the success toast run in this
                // order on the background executor, while the dialog dismisses right away without
                // waiting for them.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaLibrary.updateMediaItems(MediaItemComparator.toMediaList(SongDetailDialog.this.mediaItem));
                        AudioController.getInstance().updateItem(SongDetailDialog.this.mediaItem);
                        AudioController.getInstance().notifyMusicListChanged();
                        ToastUtil.show(SongDetailDialog.this.activity, R.string.audio_editor_succeed);
                    }
                });
                dismiss();
                return;
            }
            ToastUtil.show(this.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            this.mediaItem = (MediaItem) getArguments().getParcelable("music");
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_music_detail, viewGroup, false);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) inflate.findViewById(R.id.tv_music_detail_path)).setText(this.mediaItem.getPath());
        ((TextView) inflate.findViewById(R.id.tv_music_detail_duration)).setText(TimeFormatter.formatDuration(this.mediaItem.getDuration()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), this.mediaItem.getSize()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.format(this.mediaItem.getDateModified(), "yyyy-MM-dd HH:mm"));
        this.nameEdit = (EditText) inflate.findViewById(R.id.music_edit_name);
        this.albumEdit = (EditText) inflate.findViewById(R.id.music_edit_album);
        this.artistEdit = (EditText) inflate.findViewById(R.id.music_edit_artist);
        this.genreEdit = (EditText) inflate.findViewById(R.id.music_edit_genre);
        this.nameEdit.setText(this.mediaItem.getTitle());
        this.albumEdit.setText(this.mediaItem.getAlbum());
        String string = getResources().getString(R.string.text_unknown);
        // An empty artist or genre is shown as the unknown label; saving without changing it
        // stores that label as the value.
        this.artistEdit.setText(TextUtils.isEmpty(this.mediaItem.getArtist()) ? string : this.mediaItem.getArtist());
        EditText editText = this.genreEdit;
        if (!TextUtils.isEmpty(this.mediaItem.getGenre())) {
            string = this.mediaItem.getGenre();
        }
        editText.setText(string);
        // Read-only items get disabled fields, so nothing can be typed and OK changes nothing.
        if (this.mediaItem.isReadOnly()) {
            this.nameEdit.setEnabled(false);
            this.albumEdit.setEnabled(false);
            this.artistEdit.setEnabled(false);
            this.genreEdit.setEnabled(false);
        } else {
            EditTextUtil.setMaxLength(this.nameEdit, 120);
            EditTextUtil.setMaxLength(this.albumEdit, 120);
            EditTextUtil.setMaxLength(this.artistEdit, 120);
            EditTextUtil.setMaxLength(this.genreEdit, 120);
            // The cursor goes to the end of a non-empty title.
            if (!(this.nameEdit.getText() == null || this.nameEdit.getText().length() <= 0)) {
                EditText editText2 = this.nameEdit;
                editText2.setSelection(editText2.getText().length());
            }
            this.nameEdit.setFocusable(true);
            this.nameEdit.setFocusableInTouchMode(true);
            this.nameEdit.requestFocus();
            // The keyboard is requested 500 ms after focus is taken, not at once.
            this.nameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(SongDetailDialog.this.nameEdit, SongDetailDialog.this.activity);
                }
            }, 500);
        }
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // After the base dismissal, the keyboard is hidden from each of the four fields.
        super.onDismiss(dialogInterface);
        KeyboardUtil.hide(this.nameEdit, this.activity);
        KeyboardUtil.hide(this.albumEdit, this.activity);
        KeyboardUtil.hide(this.artistEdit, this.activity);
        KeyboardUtil.hide(this.genreEdit, this.activity);
    }
}
