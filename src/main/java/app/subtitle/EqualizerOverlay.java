/*
 * Builds and drives an equalizer panel whose controls mirror and write to the AudioBoostController
 * singleton: a horizontal list of saved effects, a list of band sliders, bass and virtualizer
 * dials, left/right balance dials and a reverb picker. Slider changes go through
 * onProgressChanged, which applies them after a short delay. External changes arrive as
 * EqualizerState.ChangeEvent through the event bus while the overlay is attached. Colors come from
 * ThemeManager, which calls interpretTag for each tagged view. Because tints depend on selection
 * state, the theme is re-applied after every selection or enable change. createView must run
 * before any other method that touches the views or adapters.
 */
package app.subtitle;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerController;
import app.player.common.DialogBuilderFactory;
import app.player.common.VideoViewHelper;

import audio.AudioBoostController;
import audio.EqualizerPresets;
import audio.EqualizerState;

import dialog.EqualizerActions;
import app.video.panel.AudioEffectPanel;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.mine.videoplayer.R;

import app.video.dialog.ReverbPopup;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import app.bus.Subscribe;

import event.EqualizerEvent;

import util.ColorUtil;
import util.ColorUtil2;
import util.ScreenUtils;
import util.ViewUtils;

import task.DelayedTaskRunner;

import app.bus.EventBus;

import dialog.AlertDialogs;
import dialog.DialogUtil;

import ui.theme.EffectAdapter;
import ui.theme.EqualizerAdapter;

public class EqualizerOverlay extends BaseOverlay
        implements SelectBox.OnSelectChangedListener,
        SeekBar2.OnSeekBarChangeListener,
        View.OnClickListener,
        ThemeTagListener,
        EffectAdapter.Listener {

    /**
     * Kept so the whole panel can be re-themed when the equalizer enable state changes.
     */
    private View contentView;
    private NestedScrollView scrollView;
    private View menuView;
    private View seekParent;
    private View bassParent;
    private View reverbLayoutParent;
    private View balanceParent;
    private TextView reverbText;
    private RecyclerView equalizerList;
    private RecyclerView effectList;
    /**
     * Held so onEqualizerChanged can smooth-scroll the effect list to a newly added effect.
     */
    private SmoothLinearLayoutManager effectLayoutManager;
    private EffectAdapter effectAdapter;
    private EqualizerAdapter equalizerAdapter;
    private SelectBox presetBox;
    private SeekBar2 bassBar;
    private SeekBar2 virtualBar;
    private SelectBox balanceBox;
    private SeekBar2 leftBar;
    private SeekBar2 rightBar;

    public EqualizerOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Builds a slider progress drawable with the track as the bottom layer and the fill clipped
     * horizontally from the start edge. The pressed state is added before the selected state
     * because a StateListDrawable uses the first matching entry. So a pressed and selected bar
     * shows the pressed color.
     */
    private Drawable createThumbDrawable(int trackColor, int selectedProgressColor, int pressedProgressColor, int cornerRadius) {
        StateListDrawable progressDrawable = new StateListDrawable();
        progressDrawable.addState(ColorUtil2.STATE_PRESSED, ColorUtil.createRoundRect(cornerRadius, pressedProgressColor));
        progressDrawable.addState(ColorUtil2.STATE_SELECTED, ColorUtil.createRoundRect(cornerRadius, selectedProgressColor));
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable finalDrawable = new LayerDrawable(new Drawable[]{
                ColorUtil.createRoundRect(cornerRadius, trackColor),
                clipDrawable
        });
        // ProgressBar locates its layers by these standard ids and drives the ClipDrawable's level
        // from progress; without them the fill would not track the value.
        finalDrawable.setId(0, android.R.id.background);
        finalDrawable.setId(1, android.R.id.progress);
        return finalDrawable;
    }


    /**
     * While a bar is dragged, the scroll view must not take the gesture. onStartTrackingTouch passes true
     * and onStopTrackingTouch passes false.
     */
    private void setInterceptTouch(boolean isActive) {
        scrollView.requestDisallowInterceptTouchEvent(isActive);
    }


    /**
     * Only narrows the panel in landscape on screens at most 1000 px wide, to 15% of the width.
     * For example, 960 px gives 144 px. Other cases leave the current layout params as they are.
     */
    private void adjustPanelWidth(Configuration configuration) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth <= 1000) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            params.width = (int) (screenWidth * 0.15f);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            scrollView.setLayoutParams(params);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        // Gives the gesture back to the band list as well as the scroll view. This mirrors
        // onStartTrackingTouch, so each start must be followed by a stop.
        equalizerList.requestDisallowInterceptTouchEvent(false);
        setInterceptTouch(false);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isSelected) {
        // Selection callbacks arrive from two boxes, told apart by identity.
        if (presetBox == selectBox) {
            // Only user taps write to the controller. The adapter then reads the enabled flag back
            // from the controller rather than trusting isSelected.
            if (fromUser) {
                AudioBoostController.getInstance().setEqualizerEnabled(isSelected, true);
                effectAdapter.setEnabledState(AudioBoostController.getInstance().isEqualizerEnabled());
                effectAdapter.notifyDataSetChanged();
            }
        } else if (balanceBox == selectBox) {
            leftBar.setEnabled(isSelected);
            rightBar.setEnabled(isSelected);
            // The balance box tint depends on its selected state in interpretTag, so it is
            // re-themed after every change.
            ThemeManager.getInstance().applyTheme(balanceBox, this);
            if (fromUser) {
                AudioBoostController.getInstance().setBalanceEnabled(isSelected, true);
            }
            // After the balance group's enabled state is applied, balanceBox is forced enabled so
            // the toggle stays usable however setViewEnabled treated it.
            ViewUtils.setViewEnabled(balanceParent, AudioBoostController.getInstance().isBalanceEnabled());
            balanceBox.setEnabled(true);
        }
    }

    public void showReverbName(int layoutId) {
        String[] reverbNames = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        // The index must be within the equalizer_free_verb array, or this throws
        // ArrayIndexOutOfBoundsException.
        reverbText.setText(reverbNames[layoutId]);
    }

    /**
     * Pushes the controller's current values back into every control after a reset. Strengths and
     * volumes are fractions scaled by the bar max of 1000 and truncated, so 0.3456 becomes 345.
     */
    public void refreshEqualizer() {
        equalizerAdapter.notifyDataSetChanged();
        bassBar.setProgress((int) (AudioBoostController.getInstance().getBassStrength() * bassBar.getMax()));
        virtualBar.setProgress((int) (AudioBoostController.getInstance().getVirtualizerStrength() * virtualBar.getMax()));
        balanceBox.setSelected(AudioBoostController.getInstance().isBalanceEnabled());
        leftBar.setProgress((int) (AudioBoostController.getInstance().getLeftVolume() * leftBar.getMax()));
        rightBar.setProgress((int) (AudioBoostController.getInstance().getRightVolume() * rightBar.getMax()));
        showReverbName(AudioBoostController.getInstance().getReverbIndex());
    }

    public void confirmReset() {
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.equalizer_reset);
        builder.message = activity.getString(R.string.equalizer_reset_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        // The positive button closes the dialog, resets all effects in the controller and then
        // resyncs the controls; refreshEqualizer must come after resetEffects to show the reset
        // values.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogUtil.dismiss();
                AudioBoostController.getInstance().resetEffects();
                refreshEqualizer();
            }
        };
        // Runs on every dismissal, including cancel, to bring the player back to fullscreen UI.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                VideoViewHelper.setFullscreenUi(activity, true);
            }
        };
        AlertDialogs.show(activity, builder);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Both the band list and the outer scroll view are told not to steal the drag while a
        // slider is being moved.
        equalizerList.requestDisallowInterceptTouchEvent(true);
        setInterceptTouch(true);
    }

    @Override
    public void onEditEffect(Effect effect) {
        EqualizerActions.showEditEffect(activity, effect);
    }

    @Override
    public void onAddEffect(Effect effect) {
        // The effect argument is not used; saving always opens the preset dialog for the current
        // state.
        EqualizerActions.showSavePresetDialog(activity);
    }

    @Override
    public void updateLayout() {
        // The base layout runs first so that adjustPanelWidth's params are the last ones set.
        super.updateLayout();
        adjustPanelWidth(activity.getResources().getConfiguration());
    }

    @Override
    public boolean interpretTag(Theme theme, Object obj, View realTarget) {
        if ("theme_arrow".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) realTarget, ColorUtil2.createTint(theme.getAccentColor(), 0x66FFFFFF));
            return true;
        }
        if ("video_equalizer_commen".equals(obj)) {
            if (realTarget instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) realTarget, ColorUtil2.createTint(Color.WHITE, 0x66FFFFFF));
            }
            return true;
        }
        // The tint is chosen from the current selected state, accent when selected and white
        // otherwise. That is why selection changes are followed by applyTheme.
        if ("equalizerSelectBox".equals(obj)) {
            if (realTarget instanceof SelectBox) {
                ImageViewCompat.setImageTintList((ImageView) realTarget, ColorUtil2.createTint(realTarget.isSelected() ? theme.getAccentColor() : Color.WHITE, 0x66FFFFFF));
            }
            return true;
        }
        if ("equalizerSeekBar".equals(obj)) {
            if (realTarget instanceof SeekBar2) {
                ColorStateList thumb = ColorUtil2.createTint(theme.getAccentColor(), 0xFF6F6F6F);
                SeekBar2 seekBar = (SeekBar2) realTarget;
                seekBar.setThumbOverlayColor(thumb);
                // The track is a translucent white and the fill uses the accent color; 50 is
                // passed to the rounded rect helper as a raw radius.
                Drawable progress = createThumbDrawable(0x4DFFFFFF, theme.getAccentColor(), 0xFF6F6F6F, 50);
                seekBar.setProgressDrawable(progress);
            }
            return true;
        }
        if ("equalizerRotateStepBar".equals(obj)) {
            if (realTarget instanceof RotateStepBar) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.equalizer_rotate_plug_on);
                Drawable drawableProgress = activity.getResources().getDrawable(R.drawable.equalizer_round_plug);
                DrawableCompat.setTintList(drawableProgress, ColorStateList.valueOf(theme.getAccentColor()));

                // The "on" look layers the accent-tinted progress ring over the base plug image.
                Drawable on = new LayerDrawable(new Drawable[]{drawable, drawableProgress});
                Drawable off = activity.getResources().getDrawable(R.drawable.equalizer_rotate_plug);
                // State
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(ColorUtil2.STATE_SELECTED, on);
                stateDrawable.addState(ColorUtil2.STATE_NORMAL, off);
                // Starts in the normal state so the dial shows the "off" image until the view
                // marks itself selected.
                stateDrawable.setState(ColorUtil2.STATE_NORMAL);

                RotateStepBar rotate = (RotateStepBar) realTarget;
                rotate.setIndicatorDrawable(stateDrawable);
                rotate.setCircleProgressColor(theme.getAccentColor());
            }
            return true;
        }
        return false;
    }

    @Override
    protected View createView() {
        // The order below matters: both adapters, the layout manager and presetBox must exist
        // before onEqualizerChanged is called near the end.
        contentView = activity.getLayoutInflater().inflate(R.layout.layout_equalizer_view, null);
        scrollView = contentView.findViewById(R.id.equalizer_scroll_view);
        menuView = contentView.findViewById(R.id.equlizer_menu);
        presetBox = contentView.findViewById(R.id.equalizer_box);
        presetBox.setOnSelectChangedListener(this);
        balanceBox = contentView.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        // effect
        effectList = contentView.findViewById(R.id.effect_recycler);
        effectLayoutManager = new SmoothLinearLayoutManager(activity);
        effectLayoutManager.setSmoothEnabled(true);
        // The effect list scrolls horizontally with smooth scrolling on, which onEqualizerChanged
        // relies on when a new effect is added.
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(effectLayoutManager);
        effectAdapter = new EffectAdapter(activity.getLayoutInflater(), AudioBoostController.getInstance().getEqualizer());
        effectList.setAdapter(effectAdapter);
        effectAdapter.setListener(this);
        effectAdapter.setEnabledState(AudioBoostController.getInstance().isEqualizerEnabled());
        effectAdapter.notifyDataSetChanged();

        // equalizer
        equalizerList = contentView.findViewById(R.id.equalizer_recycler);
        equalizerAdapter = new EqualizerAdapter(activity.getLayoutInflater());
        // One band slider item is created per band reported by EqualizerPresets.
        equalizerAdapter.setItemCount(EqualizerPresets.getBandCount());
        equalizerAdapter.setListener(this);
        equalizerAdapter.setEnabledState(AudioBoostController.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager equalizerLayoutManager = new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        equalizerList.setLayoutManager(equalizerLayoutManager);
        equalizerList.setAdapter(equalizerAdapter);
        equalizerLayoutManager.attachToRecyclerView(equalizerList);
        // reverb
        reverbText = contentView.findViewById(R.id.equalizer_reverb);
        reverbLayoutParent = contentView.findViewById(R.id.equalizer_reverb_layout);
        reverbLayoutParent.setOnClickListener(this);
        // Shows the stored reverb name right away, before any popup selection.
        showReverbName(AudioBoostController.getInstance().getReverbIndex());
        // seek
        seekParent = contentView.findViewById(R.id.equalizer_seek_parent);
        bassParent = contentView.findViewById(R.id.equalizer_bass_parent);
        balanceParent = contentView.findViewById(R.id.equalizer_balance_parent);
        // bass
        bassBar = contentView.findViewById(R.id.equalizer_bass_rotate);
        // The max is set before setProgress so the stored fraction is scaled against 1000 and not
        // the default max. The same applies to the other three bars.
        bassBar.setMax(1000);
        bassBar.setOnSeekBarChangeListener(this);
        // virtualizer
        virtualBar = contentView.findViewById(R.id.equalizer_virtual_rotate);
        virtualBar.setMax(1000);
        virtualBar.setOnSeekBarChangeListener(this);
        bassBar.setProgress((int) (AudioBoostController.getInstance().getBassStrength() * bassBar.getMax()));
        virtualBar.setProgress((int) (AudioBoostController.getInstance().getVirtualizerStrength() * virtualBar.getMax()));
        // balance
        leftBar = contentView.findViewById(R.id.equalizer_left_rotate);
        leftBar.setMax(1000);
        leftBar.setOnSeekBarChangeListener(this);
        rightBar = contentView.findViewById(R.id.equalizer_right_rotate);
        rightBar.setMax(1000);
        rightBar.setOnSeekBarChangeListener(this);
        leftBar.setProgress((int) (AudioBoostController.getInstance().getLeftVolume() * leftBar.getMax()));
        rightBar.setProgress((int) (AudioBoostController.getInstance().getRightVolume() * rightBar.getMax()));
        balanceBox.setSelected(AudioBoostController.getInstance().isBalanceEnabled());

        // button
        contentView.findViewById(R.id.eq_reset).setOnClickListener(this);
        contentView.findViewById(R.id.eq_back).setOnClickListener(this);
        contentView.findViewById(R.id.eq_outside).setOnClickListener(this);

        // Replays a change event through the normal handler so the initial enabled and list states
        // use the same code as later updates.
        onEqualizerChanged(new EqualizerState.ChangeEvent(true, true, false, true));
        // Theme is applied last so tints reflect the selection states set above.
        ThemeManager.getInstance().applyTheme(contentView, this);
        return contentView;
    }

    @Override
    protected Drawable createBackground() {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        return colorDrawable;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eq_reset:
                confirmReset();
                break;
            case R.id.eq_back:
            case R.id.eq_outside:
                // Back and the outside area both close the panel through the inherited reset.
                reset();
                break;
            case R.id.equalizer_reverb_layout:
                // The popup's callback only updates the label text from the chosen index.
                new ReverbPopup(activity, new AudioEffectPanel.OnReverbSelectListener() {
                    @Override
                    public void onReverbSelected(int which) {
                        showReverbName(which);
                    }
                }).show(reverbLayoutParent);
                break;
        }
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.ChangeEvent change) {
        EqualizerState equalizer = AudioBoostController.getInstance().getEqualizer();
        if (change.isEffectAdded()) {
            // The adapter position is one past the effect index; with 5 effects the new one at
            // index 4 is scrolled to position 5.
            int index = equalizer.getEffectCount() - 1;
            effectAdapter.notifyDataSetChanged();
            effectLayoutManager.smoothScrollTo(effectList, 1 + index);
        }
        if (change.isEnabledChanged()) {
            boolean isEnabled = AudioBoostController.getInstance().isEqualizerEnabled();
            equalizerAdapter.setEnabledState(isEnabled);
            presetBox.setSelected(isEnabled);
            // The slider, bass and reverb groups follow the equalizer switch; the balance group is
            // governed separately by balanceBox.
            ViewUtils.setViewEnabled(seekParent, isEnabled);
            ViewUtils.setViewEnabled(bassParent, isEnabled);
            ViewUtils.setViewEnabled(reverbLayoutParent, isEnabled);
            // Enabled state changes colors through interpretTag, so the whole panel is re-themed.
            ThemeManager.getInstance().applyTheme(contentView, this);
        }

        if (change.isPresetChanged() && effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
        if (change.isBandsChanged() && equalizerAdapter != null) {
            equalizerAdapter.resetAnimation();
        }
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Every bar schedules its work under the one key "onRotateChange" with a 100 delay, so how
        // overlapping changes combine is up to DelayedTaskRunner.
        DelayedTaskRunner.runDelayed("onRotateChange", new Runnable() {
            @Override
            public void run() {
                // Progress becomes a fraction of the bar max, e.g. 250 of 1000 gives 0.25.
                float percent = progress / (float) (seekBar.getMax());
                if (seekBar == bassBar) {
                    AudioBoostController.getInstance().setBassStrength(percent, true);
                } else if (seekBar == virtualBar) {
                    AudioBoostController.getInstance().setVirtualizerStrength(percent, true);
                } else if (seekBar == leftBar) {
                    // The second argument is true only when the player is not muted.
                    AudioBoostController.getInstance().setLeftVolume(percent, !PlayerController.getInstance().isMuted());
                    // The balance event is posted only while balance is enabled.
                    if (AudioBoostController.getInstance().isBalanceEnabled())
                        EventBus.getInstance().post(new EqualizerEvent(0));
                } else if (seekBar == rightBar) {
                    AudioBoostController.getInstance().setRightVolume(percent, !PlayerController.getInstance().isMuted());
                    if (AudioBoostController.getInstance().isBalanceEnabled())
                        EventBus.getInstance().post(new EqualizerEvent(0));
                } else {
                    // Any bar other than the four dials is a band slider whose index is stored
                    // under the seek_bar_index tag. A bar without that tag would fail on the
                    // unboxing cast.
                    int index = (int) seekBar.getTag(R.id.seek_bar_index);
                    EqualizerState equalizer = AudioBoostController.getInstance().getEqualizer();
                    // Only user drags write band values, so programmatic progress updates on band
                    // sliders do not change the equalizer.
                    if (fromUser)
                        equalizer.setBandValue(index, EqualizerPresets.toBandValue(percent));
                }
            }
        }, 100);
    }

    @Override
    protected boolean usesOverlayTouch() {
        return true;
    }


    @Override
    public void onAttached() {
        super.onAttached();
        // Registration is paired with onDetached, so bus events reach onEqualizerChanged only
        // while the overlay is attached.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On a rotation while open, the panel is closed and then laid out again so
            // adjustPanelWidth runs for the new orientation.
            if (isActive()) {
                reset();
                updateLayout();
            }
        }
    }
}
