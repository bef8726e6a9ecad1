/*
 * Lets the user search online subtitles for one video, using a keyword field prefilled with the
 * video title, a link to the subtitle site and a link that opens the language picker. The selected
 * languages are read from LanguageSelectionManager when the view is created. After that they are
 * kept current through SubtitleSelectionEvent on the event bus, which is registered in
 * onCreateView and unregistered in onDestroyView. OK builds a SubtitleRequest, opens
 * SubtitleProgressDialog in search mode, shows a loading message and closes the dialog. If the
 * dialog closes without a search, a background-paused video activity resumes playback.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.view.commen.AutoClearEditText;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.country.Language;
import com.mine.videoplayer.R;

import app.bus.EventBus;
import app.player.common.MediaItemUtils;
import event.SubtitleSelectionEvent;
import app.bus.Subscribe;
import app.player.PlayerController;
import app.theme.Theme;
import app.theme.ThemeManager;
import span.LinkSpan;
import subtitle.LanguageSelectionManager;
import subtitle.SubtitleStatistics;
import dialog.DialogUtil;
import util.Logger;
import util.EditTextUtil;
import util.ToastUtil;

import java.util.List;

public class SubtitleDownloadDialog extends BaseDialog implements View.OnClickListener {
	private TextView languageView, sourceView;
	private AutoClearEditText editText;
	private MediaItem mediaItem;
	private List languages;
	/**
	 * Stays true until OK starts a search, and tells onDismiss whether playback should be resumed.
	 */
	private boolean searchPending = true;

	public static SubtitleDownloadDialog newInstance(MediaItem mediaItem) {
		SubtitleDownloadDialog dialog = new SubtitleDownloadDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", mediaItem);
		dialog.setArguments(bundle);
		return dialog;
	}

	private CharSequence createSourceLinkText() {
		String text = getContext().getResources().getString(R.string.subtitle_search_from, "www.opensubtitles.org");
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		LinkSpan subSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
		subSpan.setClickListener(this);
		// If the formatted text does not contain the host name, the link span starts at the
		// beginning of the text instead.
		int index = text.indexOf("www.opensubtitles.org");
		if (index < 0) {
			index = 0;
		}
		builder.setSpan(subSpan, index, index + "www.opensubtitles.org".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	public void showMessage(Activity activity, String message) {
		DialogUtil.showLoading(activity, message);
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		if ("dialogEditText".equals(tag)) {
			EditText editText = (EditText) view;
			editText.setLinkTextColor(theme.getAccentColor());
			EditTextUtil.applyColors(editText, Color.WHITE, theme.getAccentColor());
			EditTextUtil.setCursorColor(editText, theme.getAccentColor());
			return true;
		} else if ("dialogView".equals(tag) && view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
			return true;
		}
		return super.interpretTag(theme, tag, view);
	}

	@Override
	public void onClick(View v) {
		// Both link spans register this dialog as their click listener, and their text views carry
		// the ids handled here alongside the two buttons.
		switch (v.getId()) {
		case R.id.subtitle_search_from:
			sourceView.setText(sourceView.getText());
			Uri uri = Uri.parse("https://www.opensubtitles.org");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, ((BaseActivity) activity).getPackageName());
			// A missing browser only logs the exception, and only when Logger.DEBUG is on.
			try {
				((BaseActivity) activity).startActivity(intent);
			} catch (Exception e) {
				if (Logger.DEBUG) Logger.d("Exception", e);
			}
			break;
		case R.id.subtitle_language:
			// This only opens the picker; the language line is rebuilt when a
			// SubtitleSelectionEvent reaches onSubtitleLanguageChanged.
			SubtitleLanguageDialog.newInstance().show(getFragmentManager(), null);
			languageView.setText(languageView.getText());
			break;
		case R.id.dialog_button_ok:
			String text = EditTextUtil.getText(editText, true);
			// An empty keyword shows an error toast and returns, which keeps this dialog open.
			if (TextUtils.isEmpty(text)) {
				ToastUtil.show(activity, R.string.equize_edit_input_error);
				return;
			}
			SubtitleRequest request = new SubtitleRequest().setMediaItem(mediaItem).setLanguages(languages)
					.setKeyword(text).setClientName("YOUR_APP_ID");
			// Passing null info makes the progress dialog wait for search results rather than a
			// download.
			SubtitleProgressDialog.newInstance(request, null).show(getFragmentManager(), null);
			SubtitleStatistics.onSearch(request);
			showMessage(activity, getString(R.string.subtitle_searching));
			// Cleared before falling through to dismiss, so onDismiss does not resume playback
			// while the search runs.
			searchPending = false;
			// falls through: the dialog closes once the search has started
		case R.id.dialog_button_cancel:
			dismissAllowingStateLoss();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mediaItem = bundle.getParcelable("video");
		View view = inflater.inflate(R.layout.dialog_subtitle_download, null);
		sourceView = (TextView) view.findViewById(R.id.subtitle_search_from);
		sourceView.setMovementMethod(LinkMovementMethod.getInstance());
		sourceView.setText(createSourceLinkText());
		languageView = (TextView) view.findViewById(R.id.subtitle_language);
		languageView.setMovementMethod(LinkMovementMethod.getInstance());
		editText = (AutoClearEditText) view.findViewById(R.id.subtitle_edit);
		// The 80-character limit is applied before the video title is put into the field.
		EditTextUtil.setMaxLength(editText, 80);
		editText.setText(mediaItem.getTitle());
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		ThemeManager.getInstance().applyTheme(view, this);
		// Called directly once so that the language line and the languages field are filled before
		// any bus event arrives; OK reads that field when it builds the request.
		onSubtitleLanguageChanged(new SubtitleSelectionEvent(LanguageSelectionManager.getSelectedLanguages()));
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
		// Playback resumes only when no search was started and the player activity reports a
		// background pause.
		if (searchPending && activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isBackgroundPaused())
			PlayerController.getInstance().play();
	}

	@Subscribe
	public void onSubtitleLanguageChanged(SubtitleSelectionEvent event) {
		// The span starts right after the label, so only the language names are clickable. With a
		// label of Language and English and French selected, text becomes Language:
		// English,French, index is 10 and the span covers English,French. An empty selection
		// leaves an empty span at the end.
		String text = getContext().getResources().getString(R.string.subtitle_language) + ": ";
		int index = text.length();
		languages = event.getLanguages();
		for (int i = 0; i < languages.size(); i++) {
			text += ((Language) languages.get(i)).getName();
			if (i != languages.size() - 1) {
				text += ",";
			}
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		LinkSpan subSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
		subSpan.setClickListener(this);
		builder.setSpan(subSpan, index, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		languageView.setText(builder);
	}
}
