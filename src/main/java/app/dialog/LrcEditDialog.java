/*
 * Lets the user add or edit the lyrics of a media item and save them to a lyric file. newInstance
 * puts the item in the arguments and the LrcInfo in ArgumentStore. onCreateView reads both back;
 * it formats existing lyrics on a background executor and posts the text to the main thread to
 * fill the field. On OK the text is written on the executor to a path from LyricFileHelper. A
 * toast reports the result, and the file is bound to the item only when the write succeeds.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import util.ArgumentStore;
import util.MainHandler;
import util.DensityUtil;
import util.ColorUtil;
import util.EditTextUtil;
import util.ScreenUtils;
import util.ToastUtil;
import util.ViewUtils;

import executor.BackgroundExecutor;
import app.lyric.store.LrcFileUtil;
import app.lyric.LyricFormatter;
import app.lyric.LyricFileHelper;
import app.theme.Theme;
import lrc.LrcInfo;

public class LrcEditDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Null when adding new lyrics; this decides both the title (add versus edit) and whether
     * loadLyric runs.
     */
    private LrcInfo lyric;
    private EditText lrcEditText;
    private MediaItem mediaItem;

    /**
     * Only the media item goes into the Bundle; the LrcInfo is kept in ArgumentStore under a fixed
     * key that onCreateView reads back.
     */
    public static LrcEditDialog newInstance(MediaItem mediaItem, LrcInfo lyricText) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", mediaItem);
        ArgumentStore.put("DialogLrcEdit_lyricText", lyricText);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Formatting runs off the main thread; the result is posted back through MainHandler because
     * fillLyricText touches views.
     */
    private void loadLyric(LrcInfo lyricText) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String text = LyricFormatter.format(lyricText);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        fillLyricText(text);
                    }
                });
            }
        });
    }

    /**
     * Fills the field only while it is still empty, so a late formatting result never overwrites
     * text the user has already typed; it also sets a hint with an example of timestamped lines.
     */
    private void fillLyricText(String  text) {
        if (TextUtils.isEmpty(lrcEditText.getText())) {
            lrcEditText.setText(text);
            lrcEditText.setHint(((BaseActivity) activity).getString(R.string.add_lyric_hint)  + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it");
            // For non-empty text, the cursor is moved to the start in a posted runnable, so it
            // runs after setText has been handled and a long lyric opens at its first line.
            if (text != null && text.length() > 0){
                lrcEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        lrcEditText.setSelection(0);
                    }
                });
            }
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getItemTextColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setHintTextColor(theme.isLightTheme() ? 0x4d000000 : 0x4dffffff);
            ViewUtils.setBackground(view,new ColorDrawable(0));
            return true;
        }
        if ("dialogEditTextBackground".equals(tag)) {
            // Outlined box with a 1dp stroke and 2dp corner radius, converted to pixels for the
            // view's density.
            GradientDrawable md = new GradientDrawable();
            md.setStroke(DensityUtil.dp2px(view.getContext(), 1.0f), theme.isLightTheme() ?  0x26000000 :  0x4dffffff);
            md.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2.0f));
            ViewUtils.setBackground(view, md);
            return true;
        }
        if ("dialogButton".equals(tag)) {
            // Only TextViews are recoloured, but the tag is reported as handled either way.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Landscape uses 80% of the screen height, portrait 70% of the width; for example a 1080
        // px wide portrait screen gives 756 px.
        return (int) ((ScreenUtils.isLandscape(newConfig) ? ScreenUtils.getScreenHeight(activity) * 0.8f
                : ScreenUtils.getScreenWidth(activity) * 0.7f));
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            // Clear empties the field but keeps the dialog open.
            case R.id.dialog_button_clear:
                lrcEditText.setText("");
                break;
            case R.id.dialog_button_ok:
                final String text = EditTextUtil.getText(lrcEditText, true);
                // Empty text is refused with a toast and the dialog stays open; nothing is
                // written.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog closes before the write starts; the outcome is reported only through
                // a toast posted later on the main thread.
                dismiss();
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The target path is worked out on the background thread together with the
                        // write.
                        String path = LyricFileHelper.getLyricPath(mediaItem, mediaItem.getPath());
                        final boolean result = LyricFileHelper.write(text, path);
                        final String mPath = path;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    ToastUtil.show(activity, R.string.audio_editor_succeed);
                                    // The lyric file is bound to the media item only after a
                                    // successful write.
                                    LrcFileUtil.bindLyricFile(mediaItem, mPath);
                                } else {
                                    ToastUtil.show(activity, R.string.save_lyric_failed);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
            // The lyric is read back with the flag set to true.
            lyric = (LrcInfo) ArgumentStore.get("DialogLrcEdit_lyricText", true);
        }

        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        lrcEditText = (EditText) view.findViewById(R.id.lrc_edit_input);
        // Without existing lyrics the field is filled with nothing, which only sets the example
        // hint.
        if (lyric != null) {
            loadLyric(lyric);
        } else {
            fillLyricText(null);
        }
        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume so the field is ready for typing when the dialog
        // comes back.
        lrcEditText.requestFocus();
    }

}
