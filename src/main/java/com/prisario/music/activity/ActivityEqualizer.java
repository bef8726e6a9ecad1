/*
 * Drives the equalizer screen and keeps its controls matched to AudioBoostController and, for
 * plain volume, PlaybackManager. bindView wires each control to this activity as its listener. It
 * then reads the current values, multiplying each stored 0..1 ratio by the control's max, and
 * replays a change event through onEqualizerChanged to paint the preset label, icon and enabled
 * state. User input comes back through onProgressChanged, onRotateChanged and onSelectChanged.
 * These divide progress by max to get a ratio and write it to the controller; seek bars and select
 * boxes write only for user-made changes. Touch callbacks stop the scroll view and band list from
 * taking over a drag.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import audio.EqualizerPresets;
import audio.EqualizerState;
import audio.AudioBoostController;

import app.player.PlaybackManager;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.mine.videoplayer.R;

import dialog.EqualizerActions;
import equalizer.EqualizerPresetMenu;
import app.video.panel.AudioEffectPanel;

import popup.SubMenuDialog;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.bus.Subscribe;

import executor.BackgroundExecutor;
import util.ColorUtil;
import util.ColorUtil2;
import util.StatusBarUtil;
import util.ViewUtils;

import task.DelayedTaskRunner;

import ui.theme.EqualizerPresetAdapter;

/**
 * Mirrors AudioBoostController and PlaybackManager into the equalizer controls and writes user changes
 * back. It registers as a PlaybackManager listener at the end of bindView and unregisters in
 * onDestroy.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar2.OnSeekBarChangeListener,
        View.OnClickListener, PlaybackManager.Listener {

    private EqualizerPresetAdapter adapter;
    private RecyclerView recycler;
    private SelectBox equalizerBox;
    private TextView equalizerText;
    private ImageView equalizerTextImage;
    private ImageView equalizerTextArrow;
    private View equalizerTextLayout;
    private TextView reverbText;
    private SelectBox volumeBoostBox;
    private SeekBar2 volumeBoostProgress;
    private SeekBar2 volumeProgress;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotateBar;
    private SelectBox balanceBox;
    private NestedScrollView scrollView;

    /**
     * Returns true for the three equalizer tags even when the view is not of the expected class,
     * so such a view is claimed but left unstyled; any other tag goes to BaseActivity.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("equalizerSelectBox".equals(tag)) {
            if (view instanceof EqualizerToggleButton) {
                EqualizerToggleButton imageView = (EqualizerToggleButton) view;
                imageView.setSelectColor(theme.getAccentColor());
            }
            return true;
        } else if ("equalizerSeekBar".equals(tag)) {
            if (view instanceof SeekBar2) {
                SeekBar2 seekBar = (SeekBar2) view;
                // The thumb overlay tint pairs the theme accent with a fixed colour, so it follows
                // accent changes on every theme switch.
                ColorStateList thumbColor = ColorUtil2.createTint(theme.getAccentColor(), 0xFF6F6F6F);
                seekBar.setThumbOverlayColor(thumbColor);
                // The track uses a fixed colour behind the progress and the accent or a fixed
                // colour as the state-dependent fill, all with corner value 50.
                Drawable progressDrawable = createSeekBarDrawable(0xFF0B1016, theme.getAccentColor(), 0xFF6F6F6F, 50);
                seekBar.setProgressDrawable(progressDrawable);
            }
            return true;
        } else if ("equalizerRotateStepBar".equals(tag)) {
            if (view instanceof RotateStepBar) {
                RotateStepBar bar = (RotateStepBar) view;
                // The knob indicator is a state list: when pressed it shows the plug with its flag
                // layer tinted to the accent, otherwise the plain plug; it starts in the normal
                // state.
                Drawable drawable1 = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on);
                Drawable drawable2 = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on_flag);
                DrawableCompat.setTintList(drawable2, ColorStateList.valueOf(theme.getAccentColor()));
                LayerDrawable onDrawable = new LayerDrawable(new Drawable[]{drawable1, drawable2});
                Drawable offDrawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug);
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(ColorUtil2.STATE_PRESSED, onDrawable);
                stateListDrawable.addState(ColorUtil2.STATE_NORMAL, offDrawable);
                stateListDrawable.setState(ColorUtil2.STATE_NORMAL);
                bar.setIndicatorDrawable(stateListDrawable);
                bar.setCircleProgressColor(theme.getAccentColor());
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    /**
     * Builds a two-layer progress drawable tagged with the ids Android progress bars look up:
     * layer 0 is android.R.id.background and layer 1 is android.R.id.progress. The progress layer
     * is a horizontal ClipDrawable with start gravity, so level 5000 of 10000 reveals the left
     * half of the fill. Its colour comes from the inner state list, which picks the foreground
     * colour when activated and the background colour when pressed.
     */
    private Drawable createSeekBarDrawable(int progressBackgroundColor, int backgroundColor, int foregroundColor, int dp) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ColorUtil2.STATE_ACTIVATED, ColorUtil.createRoundRect(dp, foregroundColor));
        stateListDrawable.addState(ColorUtil2.STATE_PRESSED, ColorUtil.createRoundRect(dp, backgroundColor));

        ClipDrawable clipDrawable = new ClipDrawable(stateListDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                ColorUtil.createRoundRect(dp, progressBackgroundColor),
                clipDrawable
        });
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The extra is read but its value is not used here.
            getIntent().getBooleanExtra("show_volume", false);
        }

        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        // Every menu item opens the equalizer settings, because the clicked item is never checked.
        toolbar.setOnMenuItemClickListener(menu -> {
                    EqualizerActions.openSettings(ActivityEqualizer.this);
                    return true;
                }
        );

        scrollView = findViewById(R.id.equalizer_scroll_view);

        equalizerBox = findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);
        equalizerText = findViewById(R.id.equalizer_text);
        equalizerTextImage = findViewById(R.id.equalizer_text_image);
        equalizerTextImage.setOnClickListener(this);
        ImageViewCompat.setImageTintList(equalizerTextImage, createTextColorList());
        equalizerTextArrow = findViewById(R.id.equalizer_text_arrow);
        ImageViewCompat.setImageTintList(equalizerTextArrow, createArrowColorList());
        equalizerTextLayout = view.findViewById(R.id.equalizer_text_layout);
        equalizerTextLayout.setOnClickListener(this);
        recycler = findViewById(R.id.equalizer_recycler);

        adapter = new EqualizerPresetAdapter(getLayoutInflater());
        adapter.setBands(EqualizerPresets.getBands());
        adapter.setOnSeekBarChangeListener(this);
        // The adapter gets the enabled flag before it is attached; the replayed event at the end
        // of bindView sets it again together with the other controls.
        adapter.setEnabledState(AudioBoostController.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        layoutManager.attachToRecyclerView(recycler);

        reverbText = findViewById(R.id.equalizer_reverb);
        View equalizerReverbLayout = findViewById(R.id.equalizer_reverb_layout);
        ViewUtils.setBackground(equalizerReverbLayout, ColorUtil.createRipple(0xFF181E26, 0x1AFFFFFF));
        equalizerReverbLayout.setOnClickListener(this);

        setReverbName(AudioBoostController.getInstance().getReverbIndex());

        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        // Stored strengths are 0..1 ratios scaled by the knob's max and truncated by the int cast;
        // with max 100, 0.559 becomes 55.
        bassRotate.setProgress((int) (AudioBoostController.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (AudioBoostController.getInstance().getVirtualizerStrength() * virtualRotate.getMax()));

        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeProgress = findViewById(R.id.equalizer_volume_progress);
        volumeProgress.setOnSeekBarChangeListener(this);
        volumeBoostProgress = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostProgress.setOnSeekBarChangeListener(this);
        volumeBoostBox.setSelected(AudioBoostController.getInstance().isVolumeBoostEnabled());
        // Volume is read from PlaybackManager, not the effect controller, and onVolumeChanged
        // keeps it current afterwards.
        volumeProgress.setProgress((int) (PlaybackManager.getInstance().getVolumeRatio() * volumeProgress.getMax()));
        volumeBoostProgress.setProgress((int) (AudioBoostController.getInstance().getVolumeBoost() * volumeBoostProgress.getMax()));

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        leftRotate.setOnRotateChangedListener(this);
        rightRotateBar = findViewById(R.id.equalizer_right_rotate);
        rightRotateBar.setOnRotateChangedListener(this);
        balanceBox.setSelected(AudioBoostController.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (AudioBoostController.getInstance().getLeftVolume() * leftRotate.getMax()));
        rightRotateBar.setProgress((int) (AudioBoostController.getInstance().getRightVolume() * rightRotateBar.getMax()));
        // The replayed event runs the same code a real change would, so the preset text, icon,
        // band list and enabled styling start consistent with the controller.
        onEqualizerChanged(new EqualizerState.ChangeEvent(true, true, false, true));
        // Registering after every view is bound means onVolumeChanged finds volumeProgress already
        // set.
        PlaybackManager.getInstance().addListener(this);
    }

    /**
     * Passing true stops the NestedScrollView, and the ancestors it forwards to, from intercepting
     * touches, so a vertical finger drift does not cancel a seek-bar or knob drag.
     */
    private void setScrollViewIntercept(boolean intercept) {
        scrollView.requestDisallowInterceptTouchEvent(intercept);
    }

    private ColorStateList createArrowColorList() {
        return ColorUtil2.createTint(0xFFFFFFFF, 0x80FFFFFF);
    }

    private ColorStateList createTextColorList() {
        return ColorUtil2.createColorStateList(0xFFFFFFFF, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0x80FFFFFF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaybackManager.getInstance().removeListener(this);
    }

    /**
     * The icon and the text row share the preset-menu path, but the icon first checks for preset
     * index 0 and opens the save dialog instead.
     */
    @Override
    public void onClick(View v) {
        SubMenuDialog dialog;
        switch (v.getId()) {
            case R.id.equalizer_text_layout:
            case R.id.equalizer_text_image:
                if (v.getId() == R.id.equalizer_text_image) {
                    // Preset index 0 is the state onEqualizerChanged shows with the save icon, so
                    // tapping the icon there saves rather than listing presets.
                    if (AudioBoostController.getInstance().getEqualizer().getPresetIndex() == 0) {
                        EqualizerActions.showSavePresetDialog(this);
                        return;
                    }
                }
                dialog = new EqualizerPresetMenu(this);
                break;
            case R.id.equalizer_reverb_layout:
                // The picker callback only refreshes the reverb label here; it does not write the
                // index to AudioBoostController.
                EqualizerActions.showReverbPicker(this, new AudioEffectPanel.OnReverbSelectListener() {
                    @Override
                    public void onReverbSelected(int index) {
                        setReverbName(index);
                    }
                });
                return;
            default:
                return;
        }
        // Only the two preset cases reach this line, since the reverb and default cases return, so
        // dialog is always assigned. The menu is anchored to the text row.
        dialog.show(equalizerTextLayout);
    }

    /**
     * The index is used directly into the equalizer_free_verb array, so it must lie within
     * 0..length-1 or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setReverbName(int index) {
        String[] reverbs = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(reverbs[index]);
    }

    /**
     * Re-reads the effect values into the knobs, boxes, band list and reverb label. It leaves
     * plain volume, which comes from PlaybackManager, and the preset header, which
     * onEqualizerChanged owns, untouched.
     */
    public void refreshControls() {
        adapter.notifyDataSetChanged();

        bassRotate.setProgress((int) (AudioBoostController.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (AudioBoostController.getInstance().getVirtualizerStrength() * virtualRotate.getMax()));
        volumeBoostBox.setSelected(AudioBoostController.getInstance().isVolumeBoostEnabled());
        volumeBoostProgress.setProgress((int) (AudioBoostController.getInstance().getVolumeBoost() * volumeBoostProgress.getMax()));
        balanceBox.setSelected(AudioBoostController.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (AudioBoostController.getInstance().getLeftVolume() * leftRotate.getMax()));
        rightRotateBar.setProgress((int) (AudioBoostController.getInstance().getRightVolume() * rightRotateBar.getMax()));
        setReverbName(AudioBoostController.getInstance().getReverbIndex());
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        if (equalizerBox == selectBox) {
            if (byUser) {
                AudioBoostController.getInstance().setEqualizerEnabled(selected, true);
            }
        } else if (volumeBoostBox == selectBox) {
            volumeBoostProgress.setEnabled(selected);
            if (byUser) {
                AudioBoostController.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == selectBox) {
            // Balance gates both channel knobs and their labels together.
            leftRotate.setEnabled(selected);
            rightRotateBar.setEnabled(selected);
            findViewById(R.id.equalizer_left_text).setEnabled(selected);
            findViewById(R.id.equalizer_right_text).setEnabled(selected);
            if (byUser) {
                AudioBoostController.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the volume bar, incoming volume changes are ignored so the thumb
        // does not jump under the finger.
        if (!volumeProgress.isPressed()) {
            volumeProgress.setProgress((int) (PlaybackManager.getInstance().getVolumeRatio() * volumeProgress.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Both the horizontal band list and the vertical scroll view are told not to intercept
        // until onStopTrackingTouch releases them.
        recycler.requestDisallowInterceptTouchEvent(true);
        setScrollViewIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        recycler.requestDisallowInterceptTouchEvent(false);
        setScrollViewIntercept(false);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The float cast avoids integer division; progress 30 of max 100 gives 0.3, not 0.
            float ratio = (float) progress / seekBar.getMax();
            if (seekBar == volumeProgress) {
                PlaybackManager.getInstance().setVolumeRatio(ratio);
            } else if (seekBar == volumeBoostProgress) {
                AudioBoostController.getInstance().setVolumeBoost(ratio, true);
            } else {
                // Band seek bars carry their band index as a tag
                int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
                // Any seek bar other than the two volume bars is treated as a band bar, so it must
                // carry an Integer at R.id.seek_bar_index, or the unboxing throws.
                // EqualizerPresets maps the 0..1 ratio to the band's own value.
                AudioBoostController.getInstance().getEqualizer().setBandValue(index, EqualizerPresets.toBandValue(ratio));
            }
        }
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
        // The write is posted through DelayedTaskRunner under one key shared by all four knobs,
        // with a delay of 100. The Runnable captures this callback's knob and progress, so the
        // ratio reflects the value at the time of the event.
        DelayedTaskRunner.runDelayed("onRotateChange", new Runnable() {
            @Override
            public void run() {
                // For example, progress 7 on a knob with max 10 becomes 0.7 before it is passed to
                // the matching setter.
                float ratio = (float) progress / rotateStepBar.getMax();
                if (rotateStepBar == bassRotate) {
                    AudioBoostController.getInstance().setBassStrength(ratio, true);
                } else if (rotateStepBar == virtualRotate) {
                    AudioBoostController.getInstance().setVirtualizerStrength(ratio, true);
                } else if (rotateStepBar == leftRotate) {
                    AudioBoostController.getInstance().setLeftVolume(ratio, true);
                } else if (rotateStepBar == rightRotateBar) {
                    AudioBoostController.getInstance().setRightVolume(ratio, true);
                }
            }
        }, 100);
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean touch) {
        // The scroll view stops intercepting while a knob is touched and resumes when it is
        // released.
        setScrollViewIntercept(touch);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.ChangeEvent event) {
        EqualizerState equalizerState = AudioBoostController.getInstance().getEqualizer();
        if (event.isPresetChanged()) {
            equalizerText.setText(equalizerState.getCurrent().getName());
            // Preset index is shifted down by one. Preset 0 gives -1 and the save icon; preset 3
            // gives PRESET_ICONS[2]. Any index past the table, or below -1, gets the generic
            // defined-effect icon.
            int index = equalizerState.getPresetIndex() - 1;
            if (index >= 0 && index < EqualizerPresetMenu.PRESET_ICONS.length) {
                equalizerTextImage.setImageResource(EqualizerPresetMenu.PRESET_ICONS[index]);
            } else {
                equalizerTextImage.setImageResource(index == -1 ? R.drawable.vector_equalizer_save : R.drawable.vector_effect_defined);
            }
            // The icon is marked selected only in the save state, which lets its state-based tint
            // set in bindView distinguish it.
            equalizerTextImage.setSelected(index == -1);
        }
        if (event.isEnabledChanged()) {
            boolean enabled = AudioBoostController.getInstance().isEqualizerEnabled();
            adapter.setEnabledState(enabled);
            equalizerBox.setSelected(enabled);
            equalizerTextImage.setEnabled(enabled);
            equalizerTextArrow.setEnabled(enabled);
            // The equalizer view's background switches between two fixed colours to show whether
            // the equalizer is on.
            findViewById(R.id.equalizer_view).setBackgroundColor(enabled ? 0xFFFFFFFF : 0xFF808080);
            ViewUtils.setViewEnabled(equalizerTextLayout, enabled);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_seek_parent), enabled);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_bass_parent), enabled);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_reverb_layout), enabled);
        }
        if (event.isBandsChanged()) {
            if (adapter != null) {
                // Band values are refreshed from the executor after a delay of 200 rather than
                // immediately.
                BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshValues();
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // After the base class applies the theme, light-status-bar mode is forced off whatever the
        // theme's brightness.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * The flag travels in the "show_volume" extra that bindView reads.
     */
    public static void start(Activity activity, boolean showVolume) {
        Intent intent = new Intent(activity, ActivityEqualizer.class);
        intent.putExtra("show_volume", showVolume);
        activity.startActivity(intent);
    }
}
