/*
 * Offers lyric actions for one track: browsing lyric files, searching online with an editable
 * query, editing or adding lyrics, and unbinding the current lyric file. onCreateView builds the
 * view from the "music" argument and starts LrcManager.load with this dialog as the LrcListener.
 * onLrcLoaded then reveals the edit button and keeps the loaded LrcInfo, which onClick passes to
 * the edit dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lrc.LrcInfo;
import app.lyric.store.LrcFileUtil;
import lrc.LrcItem;
import lyric.LrcListener;
import lrc.LrcManager;
import app.theme.Theme;
import util.ColorUtil;
import util.EditTextUtil;
import util.ToastUtil;
import util.ViewUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

public class LrcSearchDialog extends BaseDialog implements View.OnClickListener, LrcListener {
    private MediaItem mediaItem;
    private EditText searchEdit;
    private TextView editButton;
    /**
     * Holds the loaded lyrics only when their type is 0 or 5; otherwise it stays null and
     * LrcEditDialog receives null.
     */
    private LrcInfo lrcInfo;

    public static LrcSearchDialog newInstance(MediaItem mediaItem) {
        LrcSearchDialog dialogSearchLrc = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", mediaItem);
        dialogSearchLrc.setArguments(bundle);
        return dialogSearchLrc;
    }

    @Override
    public void onLrcLoaded(LrcItem lrcItem, LrcInfo lrcInfo) {
        if (this.editButton != null) {
            // Types 0 and 5 label the button as edit and keep the info; any other type labels it
            // as add. The button stays hidden until this callback runs, and the null check skips
            // the update when the view has not been built yet.
            if (lrcInfo.getType() == 0 || lrcInfo.getType() == 5) {
                this.editButton.setText(R.string.equalizer_edit);
                this.lrcInfo = lrcInfo;
            } else {
                this.editButton.setText(R.string.add);
            }
            this.editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLrcReset(LrcItem lrcItem) {
    }

    @Override
    public boolean canSearch(LrcItem lrcItem) {
        // Always lets LrcManager search for this item.
        return true;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if (!"dialogButton".equals(tag)) {
            return super.interpretTag(theme, tag, view);
        }
        // Views with this tag that are not TextViews are still reported as handled, so the base
        // class never styles them.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getAccentColor());
            ViewUtils.setBackground(view, ColorUtil.createRoundRect(0, theme.getBackgroundColor()));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every click closes this dialog first, including clicks that then open another screen or
        // dialog.
        dismiss();
        int intValue = view.getId();
        if (intValue != R.id.lrc_search_reset) {
            switch (intValue) {
                case R.id.dialog_button_ok:
                    ActivityLyricList.start(this.activity, this.mediaItem);
                    return;
                case R.id.dialog_button_search_edit:
                    dismiss();
                    LrcEditDialog.newInstance(this.mediaItem, this.lrcInfo).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                    return;
                case R.id.dialog_button_search_online:
                    // An empty query shows an error toast and opens nothing; the dialog is already
                    // dismissed at that point.
                    String text = EditTextUtil.getText(this.searchEdit, false);
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.show(this.activity, R.string.equalizer_edit_input_error, 0);
                        return;
                    }
                    ActivityLrcNetSearch.start(this.activity, this.mediaItem, text);
                    return;
                default:
                    return;
            }
        } else {
            // Passing null as the lyric path unbinds the lyric file from the track; the reset view
            // is clickable only when a path was bound.
            LrcFileUtil.bindLyricFile(this.mediaItem, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            this.mediaItem = (MediaItem) getArguments().getParcelable("music");
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        inflate.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = inflate.findViewById(R.id.lrc_search_reset);
        // A null path, or one starting with "NONE", counts as having no lyric file, so the reset
        // option is hidden.
        if (this.mediaItem.getLrcPath() == null || this.mediaItem.getLrcPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }
        this.editButton = (TextView) inflate.findViewById(R.id.dialog_button_search_edit);
        this.editButton.setVisibility(View.GONE);
        this.editButton.setOnClickListener(this);
        this.searchEdit = (EditText) inflate.findViewById(R.id.edittext);
        this.searchEdit.setText(this.mediaItem.getTitle());
        // The title is preselected so that typing replaces it in one step.
        Selection.selectAll(this.searchEdit.getText());
        // Loading starts after editButton is assigned, so onLrcLoaded has a view to update.
        LrcManager.load(new LrcItem(this.mediaItem), this);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the query field on every resume.
        this.searchEdit.requestFocus();
    }
}
