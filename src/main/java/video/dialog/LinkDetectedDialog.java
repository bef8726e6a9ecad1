/*
 * Shows a detected link and lets the user either download it or play it directly. newInstance
 * passes the link through ArgumentStore under "link", and onViewCreated reads it back and displays
 * it. The dialog is itself the click listener for both buttons: the OK button is labelled Download
 * and the cancel button is labelled Play. interpretTag gives views tagged "editBackground" a
 * rounded translucent background that depends on the theme.
 */
package video.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseMusicDialog;
import com.mine.videoplayer.R;

import download.DownloadManager;

import util.DensityUtil;
import util.ColorUtil;
import util.ArgumentStore;
import util.ViewUtils;

import app.video.dialog.VideoDialogs;

import app.theme.Theme;

public class LinkDetectedDialog extends BaseMusicDialog implements View.OnClickListener {
    /**
     * Link as passed in; it is shown as is and has whitespace stripped only when downloaded or
     * played.
     */
    private String link;

    public static LinkDetectedDialog newInstance(String link) {
        ArgumentStore.put("link", link);
        return new LinkDetectedDialog();
    }


    @Override
    public boolean interpretTag(Theme theme, Object tagName, View view) {
        if ("editBackground".equals(tagName)) {
            // Corner radius is 8dp. The alpha byte 0x0D is 13 of 255, about 5% opacity: black on
            // the night theme, white otherwise.
            Drawable editBgDrawable = ColorUtil.createRoundRect(DensityUtil.dp2px(activity, 8.0f), theme.isNightTheme() ? 0x0D000000 : 0x0DFFFFFF);
            ViewUtils.setBackground(view, editBgDrawable);
            return true;
        }
        // Any other tag falls back to the base theming.
        return super.interpretTag(theme, tagName, view);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before either action, whichever button was tapped.
        dismiss();
        int id = v.getId();
        // The cancel-position button is labelled Play, so it plays the link instead of closing the
        // dialog.
        if (id == R.id.dialog_button_cancel) {
            DownloadManager.play(activity, VideoDialogs.removeWhitespace(link), true);
        } else if (id == R.id.dialog_button_ok) {
            DownloadManager.download((BaseActivity) activity, VideoDialogs.removeWhitespace(link));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_link_detected, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read under the same key newInstance used.
        link = (String) ArgumentStore.get("link", true);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.video_link_detected);
        ((TextView) view.findViewById(R.id.tv_link)).setText(link);
        TextView tvDownload = view.findViewById(R.id.dialog_button_ok);
        tvDownload.setText(R.string.download);
        tvDownload.setOnClickListener(this);
        TextView tvPlay = view.findViewById(R.id.dialog_button_cancel);
        tvPlay.setText(R.string.play);
        tvPlay.setOnClickListener(this);
    }
}
