/*
 * Dialog that edits subtitle appearance and the current video's subtitle offset. Each appearance
 * control writes its value to VideoPreferences and posts a SubtitleSettingChangedEvent. Offset
 * edits, from the plus/minus buttons or the text field, update the media item, post a
 * SubtitleChangedEvent and schedule a SubtitleOffsetTask one second later to persist the value.
 * createContentView reads the media item from the arguments, binds the views, registers on the
 * EventBus (undone in onDestroyView) and loads initial values before attaching most listeners.
 * Subscriber methods refresh the title and offset when the selected media changes or a subtitle
 * finishes loading.
 */
package app.video.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.mediaplayer.view.SubtitleScrollView;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDecoratedDialog;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SelectBox;
import com.mine.videoplayer.R;

import app.player.common.VideoPreferences;
import app.drawable.AdManager;
import app.player.PlayerController;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.ColorUtil2;
import util.ScreenUtils;
import util.StringUtil;
import task.DelayedTaskRunner;
import app.bus.EventBus;
import event.SubtitleChangeEvent;
import subtitle.SubtitleChangedEvent;
import subtitle.SubtitleLoadEvent;
import subtitle.SubtitleSettingChangedEvent;
import app.bus.Subscribe;
import helper.SubtitleHelper;

import java.io.File;

public class SubtitleSettingDialog extends BaseDecoratedDialog implements View.OnClickListener,
		TextWatcher, ScrollColorSelectView.OnColorChangedListener,
		SelectBox.OnSelectChangedListener, SeekBar2.OnSeekBarChangeListener,
		ScrollDrawableSelectView.OnColorChangedListener, SingleSelectGroup.OnSingleSelectListener {

	/**
	 * Video whose subtitle is being configured; set from the arguments and replaced whenever a
	 * SubtitleChangeEvent arrives.
	 */
	private MediaItem mediaItem;
	private TextView alphaText;
	private TextView scaleText;
	private TextView titleText;
	private TextView bgAlphaText;
	private TextView borderSizeText;
	private TextView shadowSizeText;

	private View settingContainer;
	private EditText offsetEdit;
	private SelectBox subtitleSelectBox;
	private SelectBox shadowSelectBox;
	private ScrollColorSelectView colorSelectView;
	private ScrollDrawableSelectView backgroundSelectView;
	private ScrollDrawableSelectView borderColorSelectView;
	private SeekBar2 sizeSeekBar;
	private SeekBar2 alphaSeekBar;
	private SeekBar2 bgAlphaSeekBar;
	private SeekBar2 borderSizeSeekBar;
	private SeekBar2 shadowSizeSeekBar;
	private SubtitleScrollView scrollView;
	private SingleSelectGroup alignmentGroup;

	/**
	 * The item travels in the arguments under "video", and createContentView reads it only from
	 * there, so the dialog must be built through this factory or mediaItem stays null.
	 */
	public static SubtitleSettingDialog newInstance(MediaItem mediaItem) {
		SubtitleSettingDialog dialog = new SubtitleSettingDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", mediaItem);
		dialog.setArguments(bundle);
		return dialog;
	}

	// 获取字幕大小参数。
	private int getTextSizeProgress() {
		// Maps the stored size to seek-bar progress by subtracting 8. With no remembered setting
		// the size is 16, giving progress 8. With max 56, the bar covers sizes 8 to 64.
		return (VideoPreferences.getInstance().isRememberSubtitleSetting() ? VideoPreferences.getInstance().getSubtitleSize() : 16)
				- 8;
	}

	private Drawable createProgressDrawable() {
		return ColorUtil.createProgressDrawable(Color.WHITE,
				(ThemeManager.getInstance().getCurrentTheme()).getAccentColor(),
				8);
	}

	// 获取背景透明度。
	private int getBgAlphaProgress() {
		// The stored alpha is a 0–1 float, scaled to 0–100 and truncated; for example, 0.5 gives
		// 50. Without a remembered setting the bar starts full at 100.
		return VideoPreferences.getInstance().isRememberSubtitleSetting() ? (int) (VideoPreferences.getInstance()
				.getSubtitleBackgroundAlpha() * 100f) : 100;
	}

	// 获取字幕描边。
	private int getBorderSizeProgress() {
		// Raw border size, default 10; initBorderSize multiplies it by 5 for the bar.
		return VideoPreferences.getInstance().isRememberSubtitleSetting() ? VideoPreferences.getInstance()
				.getSubtitleBorderSize() : 10;
	}

	// 获取字幕阴影。
	private int getShadowSizeProgress() {
		// Raw shadow size, default 5; initShadow multiplies it by 10 for the bar.
		return VideoPreferences.getInstance().isRememberSubtitleSetting() ? VideoPreferences.getInstance()
				.getSubtitleShadowSize() : 5;
	}

	// 获取字幕透明度。
	private int getTextAlphaProgress() {
		return VideoPreferences.getInstance().isRememberSubtitleSetting() ? (int) (VideoPreferences.getInstance()
				.getSubtitleAlpha() * 100f) : 100;
	}

	private Drawable createTintedDrawable(int drawableRes) {
		int themeColor = (ThemeManager.getInstance().getCurrentTheme()).getAccentColor();
		// Wrapped with DrawableCompat so the white/accent tint list can be applied to the resource
		// drawable.
		Drawable drawable = DrawableCompat
				.wrap(((BaseActivity) this.activity).getResources()
						.getDrawable(drawableRes));
		DrawableCompat.setTintList(drawable,
				ColorUtil2.createColorStateList(Color.WHITE, themeColor));
		return drawable;
	}

	@SuppressLint("SetTextI18n")
	private void updateTitle() {
		// Returns quietly until the title view has been bound.
		if (titleText == null) {
			return;
		}
		// With a subtitle path, shows the file's name, the settings block at half screen height
		// and the enable box. Without one, shows the none label and hides both, letting the scroll
		// view wrap its content.
		if (mediaItem.getSubtitlePath() != null) {
			File subtitleFile = new File(mediaItem.getSubtitlePath());
			titleText.setText(subtitleFile.getName());
			settingContainer.setVisibility(View.VISIBLE);
			setScrollViewHeight(true);
			subtitleSelectBox.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(R.string.subtitle_none);
			settingContainer.setVisibility(View.GONE);
			setScrollViewHeight(false);
			subtitleSelectBox.setVisibility(View.GONE);
		}
	}

	public void setScrollViewHeight(boolean showFullHeight) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.scrollView
				.getLayoutParams();
		// Half the screen height when settings are shown, otherwise WRAP_CONTENT.
		layoutParams.height = showFullHeight ? ScreenUtils.getScreenHeight(activity) / 2
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		scrollView.setLayoutParams(layoutParams);
	}

	private void setSubtitleOffset(int value) {
		// Equal values are ignored, so when setOffsetText re-fires onTextChanged with the same
		// offset, no event is posted and no save is scheduled.
		if (mediaItem.getSubtitleOffset() != value) {
			mediaItem.setSubtitleOffset(value);
			EventBus.getInstance().post(SubtitleChangedEvent.create());
			// Persisting is deferred one second under the key "updateSubtitleOffset". The
			// in-memory item and the event update at once; the database write happens only when
			// the SubtitleOffsetTask runs.
			DelayedTaskRunner.runDelayed("updateSubtitleOffset",
					new SubtitleOffsetTask(this,
							mediaItem.getId(), value),
					1000L);
		}
	}

	@SuppressLint("SetTextI18n")
	private void setOffsetText(String text) {
		if (offsetEdit != null) {
			// Always appends the seconds suffix s, which onTextChanged strips again before
			// parsing; for example, 1500 ms is shown as 1.5s.
			offsetEdit.setText(text + "s");
		}
	}

	@Override
	public void onSelectChanged(SelectBox selectBox, boolean fromUser,
			boolean selected) {
		// The enable box writes a VideoPreferences value, not a field of this video.
		VideoPreferences.getInstance().setSubtitleEnable(selected);
		EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View createContentView(LayoutInflater layoutInflater,
			ViewGroup viewGroup,
			Bundle bundle) {
		if (this.getArguments() != null) {
			Bundle arguments = this.getArguments();
			this.mediaItem = arguments
					.getParcelable("video");
		}
		View root = ((BaseActivity) this.activity)
				.getLayoutInflater().inflate(R.layout.dialog_layout_video_subtitle_setting, null);
		this.scrollView = (SubtitleScrollView) root
				.findViewById(R.id.scroll_view);
		// The scroll view gets this listener so that taps inside it are consumed. Its id falls to
		// onClick's default branch, which does nothing, so those taps do not reach the containers
		// that dismiss the dialog.
		this.scrollView.setOnClickListener(this);
		this.settingContainer = root
				.findViewById(R.id.subtitle_setting_container);
		this.colorSelectView = (ScrollColorSelectView) root
				.findViewById(R.id.subtitle_color_select);
		this.sizeSeekBar = (SeekBar2) root
				.findViewById(R.id.subtitle_size_select);
		this.scaleText = (TextView) root
				.findViewById(R.id.subtitle_scale_size);
		this.offsetEdit = (EditText) root
				.findViewById(R.id.subtitle_offset_time);
		// Set before the text watcher is attached, so this first fill does not run onTextChanged.
		this.setOffsetText(String.valueOf(this.mediaItem.getSubtitleOffset()
						/ 1000.0f));
		this.offsetEdit.addTextChangedListener(this);
		this.titleText = (TextView) root
				.findViewById(R.id.subtitle_title);
		this.subtitleSelectBox = (SelectBox) root
				.findViewById(R.id.subtitle_select_box);
		this.alignmentGroup = (SingleSelectGroup) root
				.findViewById(R.id.alignment_group);
		this.alignmentGroup.setOnSingleSelectListener(this);
		this.shadowSelectBox = (SelectBox) root
				.findViewById(R.id.subtitle_shadow_box);
		this.alphaSeekBar = (SeekBar2) root
				.findViewById(R.id.subtitle_text_alpha_select);
		this.alphaText = (TextView) root
				.findViewById(R.id.subtitle_alpha_size);
		this.backgroundSelectView = (ScrollDrawableSelectView) root
				.findViewById(R.id.subtitle_background_select);
		// Type 0 marks the background picker and type 1 the border picker; onColorChanged uses the
		// type to choose which preference to write.
		this.backgroundSelectView.setType(0);
		this.backgroundSelectView.setOnColorChangedListener(this);
		this.borderColorSelectView = (ScrollDrawableSelectView) root
				.findViewById(R.id.subtitle_border_color_select);
		this.borderColorSelectView.setType(1);
		this.borderColorSelectView.setOnColorChangedListener(this);
		this.bgAlphaSeekBar = (SeekBar2) root
				.findViewById(R.id.subtitle_bg_alpha_select);
		this.bgAlphaText = (TextView) root
				.findViewById(R.id.subtitle_bg_alpha_size);
		this.borderSizeSeekBar = (SeekBar2) root
				.findViewById(R.id.subtitle_border_size_select);
		this.borderSizeText = (TextView) root
				.findViewById(R.id.subtitle_border_size);
		this.shadowSizeSeekBar = (SeekBar2) root
				.findViewById(R.id.subtitle_shadow_size_select);
		this.shadowSizeText = (TextView) root
				.findViewById(R.id.subtitle_shadow_size);
		// Runs after the text watcher is attached, so its setOffsetText does trigger
		// onTextChanged. For an offset of 1500, the text 1.5s parses back to 1500, which
		// setSubtitleOffset ignores as unchanged.
		this.onSelectMediaChanged(SubtitleChangeEvent
				.create(this.mediaItem));
		// Registered here and unregistered in onDestroyView, so subscriber methods run only
		// between those two points.
		EventBus.getInstance().register(this);
		this.colorSelectView
				.setColor(VideoPreferences.getInstance().getSubtitleColor());
		this.alignmentGroup
				.setSelectIndex(VideoPreferences.getInstance().getSubtitleAlignment());
		this.backgroundSelectView
				.setColor(VideoPreferences.getInstance().getSubtitleBackgroundColor());
		this.borderColorSelectView
				.setColor(VideoPreferences.getInstance().getSubtitleBorderColor());
		// Most listeners are attached after the initial value is set, so loading cannot reach
		// them. The background, border and alignment listeners are attached earlier, before their
		// setColor and setSelectIndex calls.
		this.colorSelectView.setOnColorChangedListener(this);
		this.subtitleSelectBox
				.setSelected(VideoPreferences.getInstance().isSubtitleEnable());
		this.subtitleSelectBox.setOnSelectChangedListener(this);
		// 初始化字幕大小
		this.sizeSeekBar.setMax(56);
		this.sizeSeekBar.setProgress(getTextSizeProgress());
		this.scaleText
				.setText(((getTextSizeProgress() + 8) * 100 / 16) + "%");
		this.sizeSeekBar.setSpeedSeekBar(false);
		this.sizeSeekBar.setOnSeekBarChangeListener(this);
		// 初始化字幕透明度
		this.initTextAlpha();
		// 初始化背景透明度
		this.initBgAlpha();
		// 初始化边框大小。
		this.initBorderSize();
		// 初始化阴影大小。
		this.initShadow();
		// 统一标签文字的宽度。
		this.equalizeLabelWidths(root);
		// 下载字幕
		root.findViewById(R.id.subtitle_download)
				.setOnClickListener(this);
		// 本地字幕
		root.findViewById(R.id.subtitle_local).setOnClickListener(this);
		// 字幕偏移减少
		root.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
		// 字幕偏移增加
		root.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
		// 点击空白处。
		root.findViewById(R.id.subtitle_container).setOnClickListener(this);
		root.findViewById(R.id.ll_container).setOnClickListener(this);
		SubtitleHelper.prepare(this.mediaItem);
		ThemeManager.getInstance().applyTheme(root, this);
		return root;
	}

	@Override
	public boolean onInterceptSelect(ViewGroup viewGroup, View view, int position) {
		return false;
	}

	private void equalizeLabelWidths(View view) {
		// Measures each label's text with its own paint and gives all four labels the widest width
		// as their minimum, so they take equal width.
		int[] ids = {R.id.subtitle_text_1, R.id.subtitle_text_2,
				R.id.subtitle_text_3, R.id.subtitle_text_4};
		TextView[] views = new TextView[ids.length];
		int maxWidth = 0;
		for (int i = 0; i < ids.length; i++) {
			views[i] = (TextView) view.findViewById(ids[i]);
			maxWidth = (int) Math.max(maxWidth,
					views[i].getPaint().measureText(views[i].getText().toString()));
		}
		for (TextView v : views) {
			v.setMinWidth(maxWidth);
		}
	}

	@Override
	public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
		// Progress 0 to 56 becomes size 8 to 64; progress 8 stores 16 and shows 100%.
		int size = progress + 8;
		VideoPreferences.getInstance().setSubtitleSize(size);
		scaleText.setText(size * 100 / 16 + "%");
		EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	@Override
	public void onStartTrackingTouch(SeekBar2 seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar2 seekBar) {
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		return new ColorDrawable(((BaseActivity) this.activity)
				.getResources().getColor(R.color.transparent));
	}

	/*
	 * 初始化字幕透明度。
	 * **/
	public void initTextAlpha() {
		alphaSeekBar.setMax(100);
		alphaSeekBar.setProgress(getTextAlphaProgress());
		alphaText.setText(getTextAlphaProgress() + "%");
		alphaSeekBar.setSpeedSeekBar(false);
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				// Stored as a 0–1 fraction; progress 75 saves 0.75 and shows 75%.
				VideoPreferences.getInstance().setSubtitleAlpha(((float) progress) / 100.0f);
				alphaText.setText(progress + "%");
				EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}
		});
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View view) {
		// Only the two offset buttons break out of the switch; every other branch returns before
		// the shared offset update.
		int offset;
		switch (view.getId()) {
		// Both containers surround the panel, so a tap on empty space outside it closes the
		// dialog.
		case R.id.ll_container:
		case R.id.subtitle_container:
			dismiss();
			return;
		case R.id.subtitle_download:
			dismiss();
			// Records for VideoPlayActivity whether the player was playing, then pauses before the
			// download dialog opens.
			BActivity activity = this.activity;
			if (activity instanceof VideoPlayActivity) {
				((VideoPlayActivity) activity).setResumePlayback(PlayerController.getInstance()
						.isPlaying2());
			}
			PlayerController.getInstance().pause2();
			SubtitleDownloadDialog.newInstance(mediaItem).show(
					((BaseActivity) this.activity).getSupportFragmentManager(), null);
			return;
		case R.id.subtitle_local:
			dismiss();
			ActivityLyricList.start(this.activity, mediaItem, true);
			// AdManager is told to block interstitials only when the host is MainActivity.
			if (this.activity instanceof MainActivity) {
				AdManager.setInterstitialBlocked(true);
				return;
			}
			return;
		case R.id.subtitle_offset_minus:
			// Each step is 100 ms. An offset of 1500 becomes 1400 or 1600, shown as 1.4s or 1.6s.
			// The minus button can go below zero, for example from 0 to -100, a value that typed
			// text never applies.
			offset = mediaItem.getSubtitleOffset() - 100;
			break;
		case R.id.subtitle_offset_plus:
			offset = mediaItem.getSubtitleOffset() + 100;
			break;
		default:
			return;
		}
		setSubtitleOffset(offset);
		setOffsetText(String.valueOf(offset / 1000.0f));
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the base teardown, so no event reaches the dialog after its views are
		// released.
		EventBus.getInstance().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void onLyricFinished(ActivityLrcBrowser.LyricFinishedEvent lyricEvent) {
		dismiss();
	}

	@Subscribe
	public void onSelectMediaChanged(SubtitleChangeEvent changeEvent) {
		mediaItem = changeEvent.getItem();
		setOffsetText(String.valueOf(mediaItem.getSubtitleOffset() / 1000.0f));
		updateTitle();
	}

	@Subscribe
	public void onSubtitleLoadResult(SubtitleLoadEvent lrcLoadEvent) {
		// Only a result for the current item with a non-null subtitle updates the path and title;
		// loads for other items are ignored.
		if (StringUtil.isEqual(mediaItem, lrcLoadEvent.getItem())
				&& lrcLoadEvent.getSubtitle() != null) {
			mediaItem.setSubtitlePath(lrcLoadEvent.getSubtitle().getPath());
			updateTitle();
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		String trimmedText = text.toString().trim();

		// 处理空输入
		if (TextUtils.isEmpty(trimmedText)) {
			setSubtitleOffset(0);
			return;
		}

		// 处理特殊输入 "-" 或 "-."
		if ((trimmedText.startsWith("-") && trimmedText.length() == 1)
				|| trimmedText.startsWith("-.")) {
			setSubtitleOffset(0);
			return;
		}

		// 去掉 "s" 后缀
		if (trimmedText.endsWith("s")) {
			// Removes every s in the text, not only the last one, before the dot checks.
			trimmedText = trimmedText.replace("s", "");
		}

		// 格式化小数点
		boolean updated = false;
		// For example, .5s becomes 0.5, which is rewritten into the field rather than parsed here.
		if (trimmedText.startsWith(".")) {
			trimmedText = "0" + trimmedText;
			updated = true;
		}

		// 处理小数点后位数，限制为1位
		String[] parts = trimmedText.split("\\.");
		// For example, 1.25s becomes 1.2, which is marked as updated instead of being applied
		// directly.
		if (parts.length > 1 && parts[1].length() > 1) {
			parts[1] = parts[1].substring(0, 1);
			trimmedText = parts[0] + "." + parts[1];
			updated = true;
		}

		// 更新 UI
		if (updated) {
			// Rewriting the field fires onTextChanged again with the cleaned text, for example
			// 1.2s, and that second pass parses and applies 1200. The cursor is placed before the
			// s suffix.
			setOffsetText(trimmedText);
			offsetEdit.setSelection(trimmedText.length());
		} else {
			// 解析并应用字幕偏移
			int offset = (int) (StringUtil.parseFloat(trimmedText, -1.0F) * 1000);
			if (offset >= 0) {
				setSubtitleOffset(offset);
			}
		}
	}

	@Override
	public void onSingleSelect(ViewGroup viewGroup, View view, int index) {
		VideoPreferences.getInstance().setSubtitleAlignment(index);
		EventBus.getInstance().post(new SubtitleSettingChangedEvent());
	}

	/*
	 * 字幕颜色改变。
	 * */
	@Override
	public void onColorSelected(int color) {
		VideoPreferences.getInstance().setSubtitleColor(color);
		EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
	}

	@Override
	public void onColorChanged(int type, int color) {
		// Type 0 is the background picker's type set in createContentView; any other type is
		// treated as the border picker.
		if (type == 0) {
			VideoPreferences.getInstance().setSubtitleBackgroundColor(color);
		} else {
			VideoPreferences.getInstance().setSubtitleBorderColor(color);
		}
		EventBus.getInstance().post(new SubtitleSettingChangedEvent());
	}

	// 初始化背景透明度。
	public void initBgAlpha() {
		bgAlphaSeekBar.setMax(100);
		bgAlphaSeekBar.setProgress(getBgAlphaProgress());
		bgAlphaText.setText(getBgAlphaProgress() + "%");
		bgAlphaSeekBar.setSpeedSeekBar(false);
		bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				// Stored as a 0–1 fraction; for example, progress 40 stores 0.4 and the label
				// shows 40%.
				VideoPreferences.getInstance().setSubtitleBackgroundAlpha(
						((float) progress) / 100.0f);
				bgAlphaText.setText(progress + "%");
				EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}
		});
	}

	@Override
	public int getOverlayColor() {
		return -653061357;
	}

	@Override
	public boolean interpretTag(Theme theme, Object tag, View view) {
		// Theme hook. Step seek bars get an accent progress drawable and tinted thumb images. The
		// subtitle select box image gets a three-colour tint list. Returning true reports the tag
		// as handled; other tags go to the base dialog.
		if ("stepSeekBar".equals(tag)) {
			StepSeekBar stepSeekBar = (StepSeekBar) view;
			stepSeekBar.setProgressDrawable(createProgressDrawable());
			stepSeekBar
					.setBackgroundThumbDrawable(createTintedDrawable(R.drawable.step_seek_bar_bg));
			stepSeekBar
					.setStepThumbDrawable(createTintedDrawable(R.drawable.play_seekbar_thumb));
			return true;
		} else if ("subtitleSelectBox".equals(tag)) {
			ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2
					.createColorStateList(Color.WHITE, theme.getAccentColor(), theme.getItemTextExtraColor()));
			return true;
		} else {
			return super.interpretTag(theme, tag, view);
		}
	}

	// 边框。
	public void initBorderSize() {
		borderSizeSeekBar.setMax(100);
		// The bar holds the size times 5 with max 100, so sizes run from 0 to 20; the default of
		// 10 starts at progress 50.
		borderSizeSeekBar.setProgress(getBorderSizeProgress() * 5);
		borderSizeText.setText("" + getBorderSizeProgress());
		borderSizeSeekBar.setSpeedSeekBar(false);
		borderSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				// Integer division snaps progress to whole sizes; for example, progress 37 stores
				// and shows 7.
				VideoPreferences.getInstance().setSubtitleBorderSize(progress / 5);
				borderSizeText.setText("" + (progress / 5));
				EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}
		});
	}

	public void initShadow() {
		// The shadow switch and the shadow size are separate preferences; the size is saved even
		// while the shadow is disabled.
		shadowSelectBox.setSelected(VideoPreferences.getInstance().isSubtitleShadowEnable());
		shadowSelectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
			@Override
			public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
				VideoPreferences.getInstance().setSubtitleShadowEnable(selected);
				EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
			}
		});
		shadowSizeSeekBar.setMax(100);
		// The bar holds the size times 10, so sizes run from 0 to 10; the default of 5 starts at
		// 50.
		shadowSizeSeekBar.setProgress(getShadowSizeProgress() * 10);
		shadowSizeText.setText("" + getShadowSizeProgress());
		shadowSizeSeekBar.setSpeedSeekBar(false);
		shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				// Progress 37 stores 3; the size changes only when progress crosses a multiple of
				// 10.
				VideoPreferences.getInstance().setSubtitleShadowSize(progress / 10);
				shadowSizeText.setText("" + (progress / 10));
				EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}
		});
	}
}
