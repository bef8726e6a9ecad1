/*
 * Shows where a cut video was saved and offers two actions: ok reports onSave, and cancel,
 * relabelled as share, reports onShare with the path. The path travels from newInstance to
 * onCreateView in the arguments bundle. The caller must set the listener before a click for either
 * callback to arrive. onStart turns off cancelling, so a button press is the only way to close the
 * dialog.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.Theme;
import app.theme.ThemeManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.mine.videoplayer.R;

public class CutShareDialog extends BaseDialogFragment implements View.OnClickListener{
    private CutShareListener listener;

    private String filePath;

    public interface CutShareListener {
        void onSave();

        void onShare(String path);
    }

    public static CutShareDialog newInstance(String path) {
        CutShareDialog dialog = new CutShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path",path);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(CutShareListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only TextViews tagged dialogView get the theme's dialog text color, and returning true
        // marks the tag as handled. Every other tag or view type goes to the base class.
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the dispatch, so it closes on every click even when no
        // listener is set.
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                if (listener != null) listener.onShare(filePath);
                break;
            case R.id.dialog_button_ok:
                if (listener != null) listener.onSave();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the path argument that newInstance stores, so the dialog must be created through
        // newInstance.
        filePath = getArguments().getString("path");
        View view = inflater.inflate(R.layout.video_dialog_cut_share, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Below this, cancel is given the share label, and the message is the save-to text with
        // the path appended directly, with no separator added.
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dialog_button_cancel)).setText(R.string.share);
        ((TextView) view.findViewById(R.id.video_name)).setText(((BaseActivity) activity).getResources().getString(R.string.video_save_to)+filePath);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCancelable(false);
    }
}
