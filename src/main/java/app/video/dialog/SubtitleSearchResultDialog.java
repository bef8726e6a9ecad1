/*
 * Lists the subtitles found by a search and lets the user pick one to download. The request and
 * the result list arrive in the arguments. A RecyclerView adapter binds each SubtitleInfo to a
 * row, and tapping a row stores it in selectedInfo, which every row compares against to show its
 * check mark. OK with a selection closes this dialog, opens SubtitleProgressDialog in download
 * mode, logs the download and shows a loading message. Every dismissal resumes a background-paused
 * player.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.PathUtil;
import app.player.PlayerController;
import app.theme.Theme;
import app.theme.ThemeManager;
import subtitle.SubtitleStatistics;
import dialog.DialogUtil;
import util.AppContext;
import util.ColorUtil2;
import util.ListUtil;
import util.ScreenUtils;
import util.StringUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SubtitleSearchResultDialog extends BaseDialog implements View.OnClickListener {
	private SubtitleResultAdapter adapter;
	/**
	 * Shared by all rows; it stays null until a row is tapped, and OK refuses to continue while it
	 * is null.
	 */
	private SubtitleInfo selectedInfo;
	private SubtitleRequest request;
	private List results;

	public static SubtitleSearchResultDialog newInstance(SubtitleRequest request, ArrayList list) {
		SubtitleSearchResultDialog dialog = new SubtitleSearchResultDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("request", request);
		bundle.putParcelableArrayList("list", list);
		dialog.setArguments(bundle);
		return dialog;
	}

	public void showMessage(Activity activity, String message) {
		DialogUtil.showLoading(activity, message);
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		if ("dialogView".equals(tag) && view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
			return true;
		}
		return super.interpretTag(theme, tag, view);
	}

	@Override
	protected int getDialogWidth(Configuration newConfig) {
		// Fewer than five results let the dialog wrap its content; otherwise it takes 80% of the
		// screen width, for example 864 px on a 1080 px screen. This reads the adapter, so it
		// relies on onCreateView having run.
		return adapter.getItemCount() < 5 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (ScreenUtils.getScreenWidth(activity) * 0.8f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_button_cancel:
				dismissAllowingStateLoss();
				break;
			case R.id.dialog_button_ok:
				if (selectedInfo != null) {
					dismissAllowingStateLoss();
					// The new dialog gets the chosen info, which puts it in download mode, and it
					// is added with a commit that tolerates saved state.
					SubtitleProgressDialog dialog = SubtitleProgressDialog.newInstance(request, selectedInfo);
					((BaseActivity) activity).getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
					SubtitleStatistics.onDownload(request, selectedInfo, PathUtil.getDownloadPath());
					// The loading message is shown on the app's top activity rather than on this
					// dialog's activity.
					showMessage(AppContext.getInstance().getTopActivity(), getString(R.string.subtitle_downloading));
				} else {
					// Without a selection a toast appears and the dialog stays open.
					ToastUtil.show(activity, R.string.select_videos_is_blank);
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		results = getArguments().getParcelableArrayList("list");
		request = getArguments().getParcelable("request");
		View view = inflater.inflate(R.layout.dialog_subtitle_search_result, null);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.subtitle_search_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(adapter = new SubtitleResultAdapter(inflater));
		view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
		ThemeManager.getInstance().applyTheme(view, this);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, including the one just before a download starts.
		if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isBackgroundPaused())
			PlayerController.getInstance().play();
	}

	private class SubtitleResultAdapter extends RecyclerView.Adapter {

		private LayoutInflater inflater;

		public SubtitleResultAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public void bindItem(SubtitleResultViewHolder holder, int position) {
			holder.bind((SubtitleInfo) results.get(position));
		}

		@Override
		public SubtitleResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SubtitleResultViewHolder(inflater.inflate(R.layout.dialog_subtitle_search_result_item, parent, false));
		}

		@Override
		public int getItemCount() {
			return ListUtil.size(results);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((SubtitleResultViewHolder) holder, position);
		}
	}

	private class SubtitleResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private SubtitleInfo info;
		private TextView nameView;
		private TextView languageView;
		private ImageView selectView;

		public SubtitleResultViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.search_result_item_name);
			languageView = (TextView) itemView.findViewById(R.id.search_result_item_language);
			selectView = (ImageView) itemView.findViewById(R.id.search_result_item_select);
			itemView.setOnClickListener(this);
			Theme theme = ThemeManager.getInstance().getCurrentTheme();
			nameView.setTextColor(Color.WHITE);
			// The check icon is tinted through a state list built from translucent white and the
			// theme accent, so its colour can follow the selected state set in updateSelection.
			languageView.setTextColor(0x80ffffff);
			ImageViewCompat.setImageTintList(selectView, ColorUtil2.createColorStateList(0xB3ffffff, theme.getAccentColor()));
		}

		private void updateSelection() {
			selectView.setSelected(StringUtil.isEqual(selectedInfo, info));
		}

		public void bind(SubtitleInfo info) {
			this.info = info;
			nameView.setText(info.getName());
			// The second line shows the language, a comma, then the size formatted for the device
			// locale, so a size in the megabyte range reads as something like 1.5 MB.
			String text = info.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
			languageView.setText(text);
			updateSelection();
		}

		@Override
		public void onClick(View v) {
			// Tapping the row that is already selected does nothing.
			if (!StringUtil.isEqual(selectedInfo, info)) {
				selectedInfo = info;
				// Every row is rebound because the previously selected row must clear its mark.
				// The payload has no separate handling, so the full bind and updateSelection run
				// for each visible row.
				adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
			}

		}

	}

}
