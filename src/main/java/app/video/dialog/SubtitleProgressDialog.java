/*
 * Shows a themed progress bar on a transparent background while a subtitle search or download
 * runs. It works in one of two modes, chosen by whether a SubtitleInfo was passed in. With no info
 * it waits for a SubtitleSearchEvent for its request and hands the results to
 * SubtitleSearchResultDialog. With info it waits for a SubtitleDownloadEvent, adds the file to
 * MediaStore and records it as the video's subtitle. Events for other requests are ignored, the
 * bus subscription lasts from onCreateView to onDestroyView, and every dismissal also closes the
 * loading message shown through DialogUtil.
 */
package app.video.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.bus.EventBus;
import event.SubtitleDownloadEvent;
import event.SubtitleSearchEvent;
import dialog.DialogUtil;
import app.bus.Subscribe;
import app.lyric.store.LrcFileUtil;
import app.player.PlayerController;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.Logger;
import util.ListUtil;
import util.NetworkUtil;
import util.StringUtil;
import util.ToastUtil;

import java.util.ArrayList;

public class SubtitleProgressDialog extends BaseDialog {
	private SubtitleInfo info;
	private SubtitleRequest request;
	/**
	 * True in download mode; it is fixed at creation and used by onStart to decide whether the
	 * dialog may be cancelled.
	 */
	private boolean hasInfo;

	public static SubtitleProgressDialog newInstance(SubtitleRequest request, SubtitleInfo info) {
		SubtitleProgressDialog dialog = new SubtitleProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("SubtitleRequest", request);
		bundle.putParcelable("SubtitleInfo", info);
		dialog.setArguments(bundle);
		return dialog;
	}

	public void cancelSearch() {
		// Closes the loading message that the calling dialogs open through DialogUtil.showLoading
		// when they start this one.
		DialogUtil.dismiss();
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		if ("subtitleProgressBar".equals(tag)) {
			ProgressBar bar = (ProgressBar) view;
			Drawable drawable = bar.getProgressDrawable();
			if (drawable != null) {
				drawable = DrawableCompat.wrap(drawable);
				DrawableCompat.setTint(drawable, theme.getAccentColor());
				bar.setProgressDrawable(drawable);
			}
			return true;
		}
		return super.interpretTag(theme, tag, view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		request = bundle.getParcelable("SubtitleRequest");
		info = bundle.getParcelable("SubtitleInfo");
		hasInfo = info != null;
		View view = inflater.inflate(R.layout.dialog_subtitle_progress, null);
		ThemeManager.getInstance().applyTheme(view, this);
		EventBus.getInstance().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getInstance().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		cancelSearch();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// While searching (no subtitle chosen yet) the dialog can't be cancelled and swallows the back key
			dialog.setCancelable(hasInfo);
			dialog.setCanceledOnTouchOutside(hasInfo);
			dialog.setOnKeyListener(hasInfo ? null : new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}

	@Subscribe
	public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
		// Only download-mode dialogs handle this, and only for the event of their own request, so
		// a search-mode dialog or another request's download is ignored.
		if (info == null || !StringUtil.isEqual(request, event.getRequest())) {
			return;
		}
		// The dialog is closed first, so onDismiss removes the loading message before the toast
		// appears.
		dismissAllowingStateLoss();
		String path = event.getPath();
		String text;
		if (path != null) {
			// Adding the file to MediaStore is best effort. A failure is logged only when Logger.DEBUG
			// is enabled, and the subtitle is still saved and reported as downloaded.
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.TITLE, info.getName());
				// DATE_ADDED is in seconds, hence the milliseconds divided by 1000.
				values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
				values.put("media_type", 0);
				values.put(MediaStore.MediaColumns.DATA, path);
				ContentResolver resolver = ((BaseActivity) activity).getContentResolver();
				Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
				((BaseActivity) activity).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} catch (Exception e) {
				if (Logger.DEBUG) e.printStackTrace();
			}
			// Runs whether or not the MediaStore insert worked, linking the downloaded file to the
			// request's media item.
			LrcFileUtil.setSubtitlePath(event.getRequest().getMediaItem(), path);
			// Both messages take the name from the event's info rather than from this dialog's
			// field.
			text = ((BaseActivity) activity).getString(R.string.subtitle_download_succeed, event.getInfo().getName());
		} else {
			text = ((BaseActivity) activity).getString(R.string.subtitle_download_failed, event.getInfo().getName());
		}
		ToastUtil.show(activity, text);
	}

	@Subscribe
	public void onSubtitleSearchResult(SubtitleSearchEvent event) {
		// Search mode only: a download-mode dialog skips search events even when they carry its
		// own request.
		if (info == null && StringUtil.isEqual(request, event.getRequest())) {
			dismissAllowingStateLoss();
			ArrayList list = event.getResults();
			// commitAllowingStateLoss lets the result dialog be added even if the activity has
			// already saved its state.
			if (ListUtil.size(list) > 0) {
				SubtitleSearchResultDialog dialog = SubtitleSearchResultDialog.newInstance(event.getRequest(), list);
				((BaseActivity) activity).getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
			} else {
				// A null or empty result list shows one of two failure messages, chosen by whether
				// the network is available.
				ToastUtil.show(activity,
						NetworkUtil.isNetworkAvailable(activity) ? R.string.subtitle_search_failed2
								: R.string.subtitle_search_failed1);
				// Playback is resumed here only on failure; on success the result dialog resumes
				// it when it closes.
				if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isBackgroundPaused())
					PlayerController.getInstance().play();
			}
		}
	}
}
