/*
 * Builds a full-screen subtitle settings panel for the video player and keeps it in step with the
 * item the player is on. The style controls (enable box, text color, size, alpha, background and
 * border color, background alpha, border size, shadow, alignment) each write one VideoPreferences
 * value and then post SubtitleSettingChangedEvent. The offset is stored per item instead: the text
 * field, the plus and minus buttons and their hold-to-repeat runnables all go through
 * setSubtitleOffset. That method updates mediaItem, posts SubtitleChangedEvent and schedules a
 * SubtitleOffsetTask to persist the value. mediaItem comes from PlayerController through
 * onMusicChanged, and SubtitleLoadEvent updates its subtitle path. onAttached registers with
 * EventBus and onDetached unregisters.
 */
package app.subtitle;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.NavigationBarUtils;
import app.player.common.PermissionUtil;
import app.player.common.VideoPreferences;
import app.video.dialog.LocalSubtitleSearchDialog;
import app.video.dialog.SubtitleDownloadDialog;

import base.AllFilePermissionDialog;

import app.bus.Subscribe;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.mediaplayer.view.SubtitleScrollView;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SelectBox;
import com.mine.videoplayer.R;

import app.bus.EventBus;

import java.io.File;

import music.MusicChangedEvent;

import subtitle.SubtitleChangedEvent;
import subtitle.SubtitleLoadEvent;
import subtitle.SubtitleSettingChangedEvent;

import task.DelayedTaskRunner;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ScreenUtils;
import util.StringUtil;

public class SubtitleSettingOverlay extends BaseOverlay implements View.OnClickListener, View.OnTouchListener, ThemeTagListener, ScrollColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, SeekBar2.OnSeekBarChangeListener, TextWatcher, SingleSelectGroup.OnSingleSelectListener, ScrollDrawableSelectView.OnColorChangedListener {

    /**
     * Item whose subtitle offset, path and title this panel shows and edits, replaced on every
     * onMusicChanged. createView reads its offset before its own onMusicChanged call, so it must
     * already be set when createView runs.
     */
    private MediaItem mediaItem;
    private EditText offsetEditText;
    private ScrollColorSelectView colorSelect;
    private ScrollDrawableSelectView backgroundSelect;
    private ScrollDrawableSelectView borderColorSelect;
    private SeekBar2 sizeSeekBar;
    private SeekBar2 alphaSeekBar;
    private TextView scaleSizeText;
    private TextView alphaSizeText;
    private SeekBar2 bgAlphaSeekBar;
    private TextView bgAlphaSizeText;
    private SeekBar2 borderSizeSeekBar;
    private TextView borderSizeText;
    private SeekBar2 shadowSizeSeekBar;
    private TextView shadowSizeText;
    private SelectBox subtitleSelectBox;
    private SelectBox shadowSelectBox;
    private TextView titleText;
    private View subtitleContainer;
    private SubtitleScrollView scrollView;
    private SingleSelectGroup alignmentGroup;
    private View subtitleSettingContainer;
    /**
     * Bound to the main looper, so the repeat runnables below run on the UI thread and may touch
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Repeat step for a held plus button: steps up, then reposts itself every 100 ms until onTouch
     * removes it on release or cancel.
     */
    private Runnable plusRunnable = new Runnable() {
        @Override
        public void run() {
            stepOffsetUp();
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Repeat step for a held minus button; same loop as plusRunnable, stopped by removeCallbacks
     * in onTouch.
     */
    private Runnable minusRunnable = new Runnable() {
        @Override
        public void run() {
            stepOffsetDown();
            handler.postDelayed(this, 100);
        }
    };

    public SubtitleSettingOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Lowers the offset by 100 ms, refusing to go below -9999000 ms (-9999 s), the same bound
     * onTextChanged clamps to. For example, -9998950 would become -9999050, so the method returns
     * and nothing changes.
     */
    private void stepOffsetDown() {
        int newTime = mediaItem.getSubtitleOffset() - 100;
        if (newTime < -9999000) {
            return;
        }
        // The offset is set before the text so that the TextWatcher, triggered by setOffsetText,
        // parses back the same value and setSubtitleOffset's equality check makes it a no-op.
        setSubtitleOffset(newTime);
        // Milliseconds shown as seconds, e.g. -1500 becomes "-1.5", to which setOffsetText appends
        // "s".
        setOffsetText(newTime / 1000f + "");
        // Puts the caret at the very end, after the "s" suffix.
        offsetEditText.setSelection(offsetEditText.length());
    }

    @Override
    public void onColorSelected(int color) {
        VideoPreferences.getInstance().setSubtitleColor(color);
        EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar2) {

    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        VideoPreferences.getInstance().setSubtitleEnable(selected);
        EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    @Override
    public void onColorChanged(int type, int color) {
        if (type == 0) {
            VideoPreferences.getInstance().setSubtitleBackgroundColor(color);
        } else {
            VideoPreferences.getInstance().setSubtitleBorderColor(color);
        }
        EventBus.getInstance().post(new SubtitleSettingChangedEvent());
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar2) {
    }

    /**
     * Stored alpha is a fraction written by the slider as progress / 100f; multiplying by 100 and
     * casting truncates, e.g. 0.857 gives 85.
     */
    private int textAlphaPercent() {
        return (int) (VideoPreferences.getInstance().getSubtitleAlpha() * 100);
    }

    /**
     * Slider range 0..100 maps straight to percent. The listener is attached only after the
     * initial progress is set, so that first value is not written back to preferences.
     */
    private void initTextAlphaSeekBar() {
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(textAlphaPercent());
        alphaSizeText.setText(textAlphaPercent() + "%");
        alphaSeekBar.setSpeedSeekBar(false);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                // E.g. progress 40 stores 0.4 and shows "40%".
                VideoPreferences.getInstance().setSubtitleAlpha(progress / 100f);
                alphaSizeText.setText(progress + "%");
                EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
            }

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar2) {
            }
        });
    }

    /**
     * Chooses the panel drawable from the current orientation. The result is applied only when
     * this method runs, which is from createView.
     */
    public void applyBackground() {
        boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Drawable drawable = activity.getResources().getDrawable(isLand ? R.drawable.video_play_more_shape_lr : R.drawable.video_play_more_bg);
        scrollView.setBackground(drawable);

    }

    /**
     * Same fraction-to-percent truncation as textAlphaPercent, for the background alpha.
     */
    private int bgAlphaPercent() {
        return (int) (VideoPreferences.getInstance().getSubtitleBackgroundAlpha() * 100);
    }

    /**
     * Same 0..100 percent slider as the text alpha one; the listener is set after the initial
     * progress.
     */
    public void initBgAlphaControls() {
        bgAlphaSeekBar.setMax(100);
        bgAlphaSeekBar.setProgress(bgAlphaPercent());
        bgAlphaSizeText.setText(bgAlphaPercent() + "%");
        bgAlphaSeekBar.setSpeedSeekBar(false);
        bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                VideoPreferences.getInstance().setSubtitleBackgroundAlpha(progress / 100f);
                bgAlphaSizeText.setText(progress + "%");
                EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
            }

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar2) {
            }
        });
    }

    /**
     * Stored border size is an integer in slider steps of five.
     */
    private int borderSize() {
        return VideoPreferences.getInstance().getSubtitleBorderSize();
    }

    /**
     * Slider 0..100 maps to border sizes 0..20: a stored size of 3 shows progress 15.
     */
    public void initBorderControls() {
        borderSizeSeekBar.setMax(100);
        borderSizeSeekBar.setProgress(borderSize() * 5);
        borderSizeText.setText(borderSize() + "");
        borderSizeSeekBar.setSpeedSeekBar(false);
        borderSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                // Integer division floors: progress 17 stores and shows size 3, so sizes only
                // change every 5 slider units.
                int size = progress / 5;
                VideoPreferences.getInstance().setSubtitleBorderSize(size);
                borderSizeText.setText(size + "");
                EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
            }

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar2) {
            }
        });
    }

    /**
     * Stored shadow size is an integer in slider steps of ten.
     */
    private int shadowSize() {
        return VideoPreferences.getInstance().getSubtitleShadowSize();
    }

    /**
     * Shadow has an on/off box plus a size slider; the box keeps its own anonymous listener so the
     * class-level onSelectChanged stays bound to the enable box.
     */
    public void initShadowControls() {
        shadowSelectBox.setSelected(VideoPreferences.getInstance().isSubtitleShadowEnable());
        shadowSelectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
                VideoPreferences.getInstance().setSubtitleShadowEnable(selected);
                EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
            }
        });
        shadowSizeSeekBar.setMax(100);
        // Slider 0..100 maps to shadow sizes 0..10: a stored size of 4 shows progress 40.
        shadowSizeSeekBar.setProgress(shadowSize() * 10);
        shadowSizeText.setText(shadowSize() + "");
        shadowSizeSeekBar.setSpeedSeekBar(false);
        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                // Floors like the border slider: progress 47 gives size 4.
                int size = progress / 10;
                VideoPreferences.getInstance().setSubtitleShadowSize(size);
                shadowSizeText.setText(size + "");
                EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
            }

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar2) {
            }
        });
    }

    /**
     * Progress drawable from white and the current theme's accent color, used for StepSeekBar
     * views in interpretTag.
     */
    private Drawable createProgressDrawable() {
        return ColorUtil.createProgressDrawable(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 8);
    }

    /**
     * Wrapping lets DrawableCompat apply a tint list built from white and the theme accent color.
     */
    private Drawable getTintedDrawable(int drawableRes) {
        int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(drawableRes));
        DrawableCompat.setTintList(drawable, ColorUtil2.createColorStateList(Color.WHITE, accentColor));
        return drawable;
    }

    /**
     * The size slider is offset by 8 from the stored size; onProgressChanged adds 8 back. With max
     * 56 this gives sizes 8..64.
     */
    private int getSizeProgress() {
        return VideoPreferences.getInstance().getSubtitleSize() - 8;
    }

    /**
     * Mirror of stepOffsetDown: adds 100 ms and refuses to exceed 9999000 ms (9999 s).
     */
    private void stepOffsetUp() {
        int newTime = mediaItem.getSubtitleOffset() + 100;
        if (newTime > 9999000) {
            return;
        }
        setSubtitleOffset(newTime);
        setOffsetText(newTime / 1000f + "");
        offsetEditText.setSelection(offsetEditText.length());
    }

    /**
     * titleText is null until createView runs, and onAttached may call this before
     * then. A file path takes priority over a title, and only the file name is shown.
     */
    private void refreshSubtitleTitle() {
        if (titleText == null) return;
        int selectBoxVisibility = View.VISIBLE;
        // With neither a path nor a title there is no subtitle: the panel switches to its compact
        // bottom layout, shows the "none" label and hides the enable box and the settings
        // container.
        if (mediaItem.getSubtitlePath() == null && mediaItem.getSubtitleTitle() == null) {
            updateLayout(false);
            titleText.setText(R.string.subtitle_none);
            selectBoxVisibility = View.GONE;
            subtitleSettingContainer.setVisibility(View.GONE);
        } else {
            if (mediaItem.getSubtitlePath() != null) {
                File file = new File(mediaItem.getSubtitlePath());
                titleText.setText(file.getName());
            } else if (mediaItem.getSubtitleTitle() != null) {
                titleText.setText(mediaItem.getSubtitleTitle());
            }
            subtitleSettingContainer.setVisibility(View.VISIBLE);
            // The top-anchored, larger layout is applied only once a subtitle is known.
            updateLayout(true);

        }

        subtitleSelectBox.setVisibility(selectBoxVisibility);
    }

    private void setSubtitleOffset(int offset) {
        // Skipping equal values stops the loop setOffsetText, then onTextChanged, then
        // setSubtitleOffset from posting duplicate events or scheduling duplicate writes.
        if (mediaItem.getSubtitleOffset() != offset) {
            mediaItem.setSubtitleOffset(offset);
            EventBus.getInstance().post(SubtitleChangedEvent.create());
            // The in-memory item and SubtitleChangedEvent update at once; the MediaLibrary write
            // is scheduled 1000 ms later under the key "updateSubtitleOffset" through
            // SubtitleOffsetTask.
            DelayedTaskRunner.runDelayed("updateSubtitleOffset", new SubtitleOffsetTask(this, mediaItem.getId(), offset), 1000);
        }
    }

    /**
     * Appends the "s" unit that onTextChanged strips again. Setting the text fires this overlay's
     * TextWatcher, so onTextChanged runs right away with the new string. Does nothing before
     * createView assigns the field.
     */
    private void setOffsetText(String offset) {
        if (offsetEditText != null) {
            offsetEditText.setText(offset + "s");
        }
    }

    /**
     * Measures the four label texts with their own paint and gives every label the widest width as
     * its minimum, so the rows share one label column. Each of the four ids must exist in the
     * view.
     */
    private void equalizeLabelWidths(View view) {
        int[] textIds = {R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4};
        TextView[] texts = new TextView[4];
        float maxWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            texts[i] = view.findViewById(textIds[i]);
            // Widths are floats; the cast below truncates the maximum.
            maxWidth = Math.max(maxWidth, texts[i].getPaint().measureText(texts[i].getText().toString()));
        }
        for (TextView text : texts) {
            text.setMinWidth((int) maxWidth);
        }
    }

    public void updateLayout(boolean isShow) {
        boolean landscape = ScreenUtils.isLandscape(activity.getResources().getConfiguration());
        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) subtitleContainer.getLayoutParams();
        // Portrait gets a 20 dp top inset; landscape uses none.
        int padding = landscape ? 0 : DensityUtil.dp2px(activity, 20);
        if (isShow) {
            frameParams.gravity = Gravity.TOP;
            // With a subtitle, portrait takes full width and half the screen height; landscape
            // takes full height and 0.6 of ScreenUtils.getScreenHeight as width, e.g. 648 px for
            // 1080.
            scrollParams.width = landscape ? (int) (ScreenUtils.getScreenHeight(activity) * 0.6f) : ViewGroup.LayoutParams.MATCH_PARENT;
            scrollParams.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtils.getScreenHeight(activity) / 2;
            scrollView.setPadding(0, padding, 0, 0);
        } else {
            frameParams.gravity = Gravity.BOTTOM;
            scrollParams.width = landscape ? (int) (ScreenUtils.getScreenHeight(activity) * 0.6f) : ViewGroup.LayoutParams.MATCH_PARENT;
            // Without a subtitle, portrait wraps its content at the bottom and pads by the
            // navigation bar height so the controls stay above it.
            scrollParams.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollView.setPadding(0, padding, 0, landscape ? 0 : NavigationBarUtils.getNavigationBarHeight(activity));
        }
        scrollView.setLayoutParams(scrollParams);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called by ThemeManager.applyTheme for tagged views in createView. "stepSeekBar" views get
     * the accent progress drawable and tinted thumbs, and "subtitleSelectBox" image views get a
     * white, accent and item-extra tint list. Any other tag returns false to report it was not
     * handled here.
     */
    @Override
    public boolean interpretTag(Theme theme, Object o, View view) {
        if ("stepSeekBar".equals(o)) {
            StepSeekBar seekBar = (StepSeekBar) view;
            seekBar.setProgressDrawable(createProgressDrawable());
            seekBar.setBackgroundThumbDrawable(getTintedDrawable(R.drawable.step_seek_bar_bg));
            seekBar.setStepThumbDrawable(getTintedDrawable(R.drawable.play_seekbar_thumb));
            return true;
        } else if ("subtitleSelectBox".equals(o)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(Color.WHITE, theme.getAccentColor(), theme.getItemTextExtraColor()));
            return true;
        }
        return false;
    }

    @Override
    protected View createView() {
        // Inflated with no parent; BaseOverlay receives the returned root.
        View root = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_subtitle_setting, null);
        subtitleSettingContainer = root.findViewById(R.id.subtitle_setting_container);
        subtitleContainer = root.findViewById(R.id.subtitle_container);
        scrollView = root.findViewById(R.id.scroll_view);

        // The orientation-dependent background goes on the scroll view, which is why
        // createBackground returns null.
        applyBackground();
        // Taps on the panel background, the root and the subtitle container all reach onClick,
        // which hides the overlay.
        scrollView.setOnClickListener(this);



        root.findViewById(R.id.ll_subtitle_root).setOnClickListener(this);
        colorSelect = root.findViewById(R.id.subtitle_color_select);
        sizeSeekBar = root.findViewById(R.id.subtitle_size_select);
        scaleSizeText = root.findViewById(R.id.subtitle_scale_size);
        alphaSeekBar = root.findViewById(R.id.subtitle_text_alpha_select);
        alphaSizeText = root.findViewById(R.id.subtitle_alpha_size);
        backgroundSelect = root.findViewById(R.id.subtitle_background_select);
        // These type values are what onColorChanged uses to tell the background picker from the
        // border picker.
        backgroundSelect.setType(0);
        backgroundSelect.setOnColorChangedListener(this);
        borderColorSelect = root.findViewById(R.id.subtitle_border_color_select);
        borderColorSelect.setType(1);
        borderColorSelect.setOnColorChangedListener(this);
        bgAlphaSeekBar = root.findViewById(R.id.subtitle_bg_alpha_select);
        bgAlphaSizeText = root.findViewById(R.id.subtitle_bg_alpha_size);
        borderSizeSeekBar = root.findViewById(R.id.subtitle_border_size_select);
        borderSizeText = root.findViewById(R.id.subtitle_border_size);
        shadowSizeSeekBar = root.findViewById(R.id.subtitle_shadow_size_select);
        shadowSizeText = root.findViewById(R.id.subtitle_shadow_size);
        offsetEditText = root.findViewById(R.id.subtitle_offset_time);
        // The initial text is set before the TextWatcher is added, so it is not parsed back
        // through onTextChanged.
        setOffsetText(mediaItem.getSubtitleOffset() / 1000f + "");
        offsetEditText.addTextChangedListener(this);
        titleText = root.findViewById(R.id.subtitle_title);
        subtitleSelectBox = root.findViewById(R.id.subtitle_select_box);
        alignmentGroup = root.findViewById(R.id.alignment_group);
        alignmentGroup.setOnSingleSelectListener(this);
        shadowSelectBox = root.findViewById(R.id.subtitle_shadow_box);
        // Runs only after titleText, subtitleSelectBox, subtitleSettingContainer, scrollView and
        // subtitleContainer are assigned, because refreshSubtitleTitle and updateLayout use them.
        onMusicChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        colorSelect.setColor(VideoPreferences.getInstance().getSubtitleColor());
        alignmentGroup.setSelectIndex(VideoPreferences.getInstance().getSubtitleAlignment());
        backgroundSelect.setColor(VideoPreferences.getInstance().getSubtitleBackgroundColor());
        borderColorSelect.setColor(VideoPreferences.getInstance().getSubtitleBorderColor());
        // Saved values are applied before listeners are attached, so restoring them does not write
        // preferences or post events.
        colorSelect.setOnColorChangedListener(this);
        subtitleSelectBox.setSelected(VideoPreferences.getInstance().isSubtitleEnable());
        subtitleSelectBox.setOnSelectChangedListener(this);
        // Max 56 plus the offset of 8 gives sizes 8..64, shown as 50%..400%.
        sizeSeekBar.setMax(56);
        sizeSeekBar.setProgress(getSizeProgress());
        // 16 / 2 is integer 8, so this equals size * 100 / 16: a stored size of 20 gives progress
        // 12 and (12 + 8) * 100 / 16 = 125%.
        scaleSizeText.setText((getSizeProgress() + 16 / 2) * 100 / 16 + "%");
        sizeSeekBar.setSpeedSeekBar(false);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        initTextAlphaSeekBar();
        initBgAlphaControls();
        initBorderControls();
        initShadowControls();
        equalizeLabelWidths(root);
        root.findViewById(R.id.subtitle_download).setOnClickListener(this);
        root.findViewById(R.id.subtitle_local).setOnClickListener(this);
        // The offset buttons use touch listeners so onTouch can tell a tap from a hold.
        root.findViewById(R.id.subtitle_offset_minus).setOnTouchListener(this);
        root.findViewById(R.id.subtitle_offset_plus).setOnTouchListener(this);
        subtitleContainer.setOnClickListener(this);
        // Passing this routes custom view tags to interpretTag.
        ThemeManager.getInstance().applyTheme(root, this);
        return root;
    }

    @Override
    public void onHide() {
        super.onHide();
        // An empty field or a lone "-" has already set the offset to 0 in onTextChanged; the text
        // is reset to "0s" here so it matches. Needs createView to have run, since offsetEditText
        // is read directly.
        String s = offsetEditText.getText().toString().trim();
        if (TextUtils.isEmpty(s) || (s.startsWith("-") && s.length() == 1)) {
            setOffsetText("0");
        }
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        BDialogFragment dialogFragment;
        // Only the two dialog cases break out of the switch; every other case returns, so
        // dialogFragment is always assigned when show is reached.
        switch (v.getId()) {
            case R.id.subtitle_download:
                // Records whether playback was running, then pauses and hides the panel before the
                // download dialog opens.
                activity.setResumePlayback(PlayerController.getInstance().isPlaying2());
                PlayerController.getInstance().pause2();
                onHide();
                dialogFragment = SubtitleDownloadDialog.newInstance(mediaItem);
                break;
            case R.id.subtitle_local:
                // Without storage access the permission dialog opens instead of the local subtitle
                // search.
                dialogFragment = !PermissionUtil.hasStorageAccess(activity) ? AllFilePermissionDialog.newInstance() : LocalSubtitleSearchDialog.newInstance(mediaItem);
                break;
            case R.id.ll_subtitle_root:
            case R.id.scroll_view:
            case R.id.subtitle_container:
                onHide();
                return;
            case R.id.subtitle_offset_minus:
                stepOffsetDown();
                return;
            case R.id.subtitle_offset_plus:
                stepOffsetUp();
                return;
            default:
                return;
        }
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    @Subscribe
    public void onLyricFinished(ActivityLrcBrowser.LyricFinishedEvent event) {
        onHide();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Also called directly from onAttached and createView with the player's current item.
        mediaItem = event.getItem();
        refreshSubtitleTitle();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        // Results for other media, or a load with no subtitle, leave the item and title unchanged.
        if (StringUtil.isSameMedia(mediaItem, event.getPath())) {
            if (event.getSubtitle() != null) {
                mediaItem.setSubtitlePath(event.getSubtitle().getPath());
                refreshSubtitleTitle();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the text this class writes through setOffsetText.
        String offsetTime = s.toString().trim();

        // The trailing unit suffix is shown by setOffsetText and is not part of the number
        if (offsetTime.endsWith("s")) {
            // replace removes every "s", not only the trailing one: "1.5s" becomes "1.5".
            offsetTime = offsetTime.replace("s", "");
        }

        if (!TextUtils.isEmpty(offsetTime)) {
            // A lone "-" or "-." is mid-typing: the offset becomes 0 but the text is left alone so
            // the user can continue.
            if (offsetTime.equals("-") || offsetTime.equals("-.")) {
                setSubtitleOffset(0);
                return;
            }
            boolean needRefresh = false;

            // ".5" becomes "0.5" and the field is rewritten.
            if (offsetTime.startsWith(".")) {
                offsetTime = "0" + offsetTime;
                needRefresh = true;
            }


            // Keep at most one decimal place
            String[] dotArray = offsetTime.split("\\.");
            // Truncates rather than rounds: "2.375" becomes "2.3".
            if (dotArray.length > 1 && dotArray[1].length() > 1) {
                dotArray[1] = dotArray[1].substring(0, 1);
                offsetTime = dotArray[0] + "." + dotArray[1];
                needRefresh = true;
            }
            // Seconds to whole milliseconds, truncated by the cast: "1.5" gives 1500.
            int timeMs = (int) (StringUtil.parseFloat(offsetTime, -1) * 1000);

            // Out-of-range input is clamped to ±9999 s, the same bound as the step methods:
            // "12000" gives 12000000 ms, so the text becomes "9999.0".
            if (timeMs > 9999000) {
                offsetTime = "9999.0";
                needRefresh = true;
            } else if (timeMs < -9999000) {
                offsetTime = "-9999.0";
                needRefresh = true;
            }


            // A rewrite re-enters onTextChanged with the corrected text, and that nested call
            // applies the offset; e.g. ".5" is rewritten to "0.5s" and the nested call sets 500
            // ms.
            if (needRefresh) {
                setOffsetText(offsetTime);
                // The caret goes to the end of the number, just before the "s" suffix.
                offsetEditText.setSelection(offsetTime.length());
            } else {
                setSubtitleOffset(timeMs);
            }


        } else {
            // Clearing the field sets offset 0 while the text stays empty until onHide shows "0".
            setSubtitleOffset(0);
        }
    }

    /**
     * Time of the last ACTION_DOWN on either offset button, compared on release to tell a tap from
     * a hold.
     */
    private long touchDownTime;
    private boolean touchActive;

    // A short tap steps once; holding the button repeats the step after a delay
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press released within 500 ms steps once. A hold repeats the step every 100 ms,
        // starting 500 ms after the press.
        switch (event.getAction()) {
            // Returning true consumes the down event so the same view also gets the up or cancel.
            // The repeat runnable is only scheduled here and fires 500 ms later if the press
            // lasts.
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchActive = true;
                if (v.getId() == R.id.subtitle_offset_minus) {
                    handler.postDelayed(minusRunnable, 500);
                } else if (v.getId() == R.id.subtitle_offset_plus) {
                    handler.postDelayed(plusRunnable, 500);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                // A release after 300 ms steps once and removes the still-pending runnable; after
                // 800 ms the runnable has already stepped at 500, 600 and 700 ms, so no extra step
                // is added on release. A quick cancel also counts as a tap.
                boolean isClick = System.currentTimeMillis() - touchDownTime < 500;
                if (v.getId() == R.id.subtitle_offset_minus) {
                    if (isClick) {
                        stepOffsetDown();
                    }
                    handler.removeCallbacks(minusRunnable);
                } else if (v.getId() == R.id.subtitle_offset_plus) {
                    if (isClick) {
                        stepOffsetUp();
                    }
                    handler.removeCallbacks(plusRunnable);
                }
                return true;
            // Moves and other actions are not consumed.
            default:
                return false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
        // 16 / 2 is 8, undoing the offset in getSizeProgress: progress 16 stores size 24 and shows
        // 24 * 100 / 16 = 150%.
        int sizeValue = progress + 16 / 2;
        VideoPreferences.getInstance().setSubtitleSize(sizeValue);
        scaleSizeText.setText(sizeValue * 100 / 16 + "%");
        EventBus.getInstance().post(SubtitleSettingChangedEvent.create());
    }

    @Override
    public boolean onSelectGroupItemLongClick(ViewGroup parent, View view, int position) {
        return false;
    }

    @Override
    protected boolean isFullScreenOverlay() {
        return true;
    }

    @Override
    public void onAttached() {
        // Before createView has run, titleText is null and refreshSubtitleTitle returns early, so
        // only mediaItem is set. Registering afterwards starts delivery to the @Subscribe methods.
        onMusicChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetached() {
        // Stops event delivery, so the panel no longer reacts to media or subtitle changes while
        // detached.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onSingleSelect(ViewGroup group, View view, int position) {
        // Alignment is stored as the index of the selected item; createView restores it with
        // setSelectIndex.
        VideoPreferences.getInstance().setSubtitleAlignment(position);
        EventBus.getInstance().post(new SubtitleSettingChangedEvent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies only while showing: hides the panel, then calls refresh. Orientation decides
        // applyBackground's drawable and updateLayout's sizes, and these are computed only when
        // createView and refreshSubtitleTitle run.
        if (isShowing()) {
            onHide();
            refresh();
        }
    }
}
