/*
 * Non-cancelable dialog that shows a percentage progress bar and label and closes itself when
 * progress reaches 100.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

public class VideoCutProgressDialog extends BaseDialog {

	private ProgressBar progressBar;
	private TextView progressText;

	public static VideoCutProgressDialog newInstance() {
		return new VideoCutProgressDialog();
	}

	/**
	 * Valid only after onCreateView has bound the views. Dismisses only on exactly 100; a value
	 * such as 101 updates the bar and label but leaves the dialog open.
	 */
	public void updateProgress(int progress) {
		progressText.setText(progress + "%");
		progressBar.setProgress(progress);
		if (progress == 100) {
			dismiss();
		}
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		// Views tagged dialogView that are TextViews take the theme's dialog text colour; other
		// tags go to the base handler.
		if ("dialogView".equals(tag) && (view instanceof TextView)) {
			((TextView) view).setTextColor(theme.getDialogTextColor());
			return true;
		}
		return super.interpretTag(theme, tag, view);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View inflate = layoutInflater.inflate(R.layout.video_dialog_cut_progress, viewGroup, false);
		progressBar = inflate.findViewById(R.id.progressBar);
		progressText = inflate.findViewById(R.id.text);
		ThemeManager.getInstance().applyTheme(inflate, this);
		return inflate;
	}

	@Override
	protected boolean isCanceledOnTouchOutside() {
		return false;
	}
}
