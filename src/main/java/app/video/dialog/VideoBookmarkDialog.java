/*
 * Anchored popup menu for one video bookmark, offering rename and delete. Rename goes through
 * VideoDialogs. Delete removes the bookmark through MediaLibrary and then posts a
 * VideoBookmarkEvent. Titles are restyled in white, and the popup is placed relative to its anchor
 * over a bookmark-specific background.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import data.MediaLibrary;
import app.popup.MenuItem2;
import app.event.VideoBookmarkEvent;
import app.theme.Theme;
import util.DensityUtil;
import app.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoBookmarkDialog extends VideoMenuPopup {

	private VideoBookmark bookmark;

	public VideoBookmarkDialog(BaseActivity baseActivity, VideoBookmark videoBookmark) {
		// The bookmark is stored before setupMenu runs, so it is already set when the menu is
		// built and clicked.
		super(baseActivity, false);
		this.bookmark = videoBookmark;
		setupMenu();
	}

	@Override
	protected void bindTitle(TextView textView, MenuItem2 menuItem2, Theme theme) {
		super.bindTitle(textView, menuItem2, theme);
		textView.setTextColor(Color.WHITE);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so titles are 14sp; the left margin adds 10dp
		// after the base binding.
		textView.setTextSize(2, 14.0f);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		layoutParams.leftMargin = DensityUtil.dp2px(this.activity, 10.0f);
		textView.setLayoutParams(layoutParams);
	}

	@Override
	protected List buildItems() {
		List arrayList = new ArrayList();
		arrayList.add(MenuItem2.create(R.string.rename));
		arrayList.add(MenuItem2.create(R.string.video_delete));
		return arrayList;
	}

	@Override
	protected void onMenuItemClick(MenuItem2 menuItem2) {
		this.popupWindow.dismiss();
		switch (menuItem2.getTitleId()) {
		case R.string.rename:
			VideoDialogs.showRenameBookmarkDialog(this.activity, this.bookmark);
			return;
		case R.string.video_delete:
			MediaLibrary.deleteBookmark(this.bookmark);
			EventBus.getInstance().post(VideoBookmarkEvent.create(0, this.bookmark));
			return;
		default:
			return;
		}
	}

	@Override
	protected Drawable getBackground() {
		return ((BaseActivity) this.activity).getResources().getDrawable(R.drawable.video_bookmark_dialog_bg);
	}

	@Override
	protected void showAtAnchor(View view) {
		// Offsets the popup 8dp left of the anchor's x. In portrait it is also raised 8dp, while
		// in landscape it keeps the anchor's y. For an anchor at (300, 500) where 8dp is 24px,
		// portrait shows at (276, 476) and landscape at (276, 500).
		int[] anchorLocation = getAnchorLocation(view);
		int margin = DensityUtil.dp2px(this.activity, 8.0f);
		boolean isLandscape = ((BaseActivity) this.activity).getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		this.popupWindow.showAtLocation(view, this.getGravity(), anchorLocation[0] - margin,
				isLandscape ? anchorLocation[1]
						: anchorLocation[1] - margin);
	}
}
