/*
 * Shows the equalizer page: an on/off toggle, a preset selector with its icon, and a recycler of
 * band sliders. Slider drags and toggle taps by the user write straight to AudioBoostController's
 * equalizer. EqualizerState change events then update the preset label and icon, the enabled look,
 * or the slider values, each only when the event flags that part as changed. onResume replays a
 * change event so the page matches the current equalizer state each time it comes back.
 */
package app.player.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.AudioBoostController;
import audio.EqualizerPresets;
import audio.EqualizerState;

import dialog.EqualizerActions;
import equalizer.EqualizerPresetMenu;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.EqualizerToggleButton2;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.bus.Subscribe;

import util.ViewUtils;

import ui.theme.EqualizerPresetAdapter;

public class EqualizerFragment extends BaseFragment implements View.OnClickListener, SeekBar2.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {
    private View typeLayout;
    private ImageView typeImage, typeArrow;
    private TextView typeText;
    private RecyclerView presetRecycler;
    private EqualizerPresetAdapter presetAdapter;
    private SelectBox equalizerToggle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_equalizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        equalizerToggle = (SelectBox) view.findViewById(R.id.equalizer_toggle);
        equalizerToggle.setOnSelectChangedListener(this);
        typeText = (TextView) view.findViewById(R.id.equalizer_type_text);
        typeImage = (ImageView) view.findViewById(R.id.equalizer_type_image);
        typeImage.setOnClickListener(this);
        typeArrow = (ImageView) view.findViewById(R.id.equalizer_type_arrow);
        typeLayout = view.findViewById(R.id.equalizer_type_layout);
        typeLayout.setOnClickListener(this);
        presetRecycler = (RecyclerView) view.findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerPresetAdapter(getLayoutInflater());
        presetAdapter.setBands(EqualizerPresets.getBands());
        presetAdapter.setOnSeekBarChangeListener(this);
        // Sliders start in the controller's current enabled state, before any change event
        // arrives.
        presetAdapter.setEnabledState(AudioBoostController.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this.activity, 0, false);
        presetRecycler.setLayoutManager(layoutManager);
        presetRecycler.setAdapter(presetAdapter);
        layoutManager.attachToRecyclerView(presetRecycler);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // The tagged toggle button takes the theme accent as its select color and the tag counts
        // as handled; other tags fall back to the base handling.
        if ("equalizerSelectBox".equals(tag)) {
            ((EqualizerToggleButton2) view).setSelectColor(theme.getAccentColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Keeps the recycler from taking over the touch while a band slider is dragged;
        // onStopTrackingTouch gives the touch back.
        this.presetRecycler.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags write a band, so progress set from code is not written back. The
            // band index comes from the slider's tag, and the value is the fraction progress/max
            // passed through toBandValue; for example, progress 30 of max 60 gives 0.5.
            AudioBoostController.getInstance().getEqualizer().setBandValue(
                    ((Integer) seekBar.getTag(R.id.seek_bar_index)).intValue(),
                    EqualizerPresets.toBandValue(((float) progress) / ((float) seekBar.getMax())));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        this.presetRecycler.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onSelectChanged(SelectBox view, boolean byUser, boolean select) {
        if (byUser) {
            AudioBoostController.getInstance().setEqualizerEnabled(select, true);
        }
    }

    /**
     * Applies the enabled state to the adapter, toggle, icon, arrow, background and the type and
     * slider containers. When the equalizer is off, the icon, the arrow and the background take
     * the same disabled constant. When it is on, the icon is accent on preset 0 and white on any
     * other preset.
     */
    public void refreshViews() {
        boolean isEnabled = AudioBoostController.getInstance().isEqualizerEnabled();
        presetAdapter.setEnabledState(isEnabled);
        equalizerToggle.setSelected(isEnabled);
        if (!isEnabled) {
            typeImage.setColorFilter(-8355712);
        } else if (AudioBoostController.getInstance().getEqualizer().getPresetIndex() == 0) {
            typeImage.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        } else {
            typeImage.setColorFilter(Color.WHITE);
        }
        typeArrow.setColorFilter(isEnabled ? -1 : -8355712);
        this.rootView.findViewById(R.id.equalizer_view).setBackgroundColor(!isEnabled ? -8355712 : Color.WHITE);
        ViewUtils.setViewEnabled(typeLayout, isEnabled);
        ViewUtils.setViewEnabled(this.rootView.findViewById(R.id.equalizer_seek_parent), isEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equalizer_type_image:
                // On preset 0 the image opens the dialog that saves the custom curve as an effect.
                // On any other preset it falls through to the preset menu, like a tap on the
                // layout. Other ids do nothing.
                if (AudioBoostController.getInstance().getEqualizer().getPresetIndex() == 0) {
                    EqualizerActions.showSavePresetDialog(this.activity);
                    return;
                }
                break;
            case R.id.equalizer_type_layout:
                break;
            default:
                return;
        }
        // Reached from the type layout and from the type image on presets other than 0. The menu
        // is anchored on the type layout.
        new EqualizerPresetMenu((BaseActivity) this.activity).show(typeLayout);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.ChangeEvent changedEvent) {
        EqualizerState equalizer = AudioBoostController.getInstance().getEqualizer();
        if (changedEvent.isPresetChanged()) {
            typeText.setText(equalizer.getCurrent().getName());
            // White is the default tint; only preset 0 overrides it below.
            typeImage.setColorFilter(Color.WHITE);
            // Preset indexes sit one above icon positions. Preset 0 gives -1 and shows the save
            // icon in accent. A preset k from 1 to PRESET_ICONS.length uses PRESET_ICONS[k-1], so
            // preset 3 uses entry 2. Any higher preset gets the defined-effect icon.
            int selectIndex = equalizer.getPresetIndex() - 1;
            if (selectIndex < 0 || selectIndex >= EqualizerPresetMenu.PRESET_ICONS.length) {
                if (selectIndex == -1) {
                    typeImage.setImageResource(R.drawable.vector_equalizer_save);
                    typeImage.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                } else {
                    typeImage.setImageResource(R.drawable.vector_effect_defined);
                }
            } else {
                typeImage.setImageResource(EqualizerPresetMenu.PRESET_ICONS[selectIndex]);
            }
        }
        // Runs after the preset branch, so when both flags are set, the tint from refreshViews,
        // including the disabled one, is the one that stays.
        if (changedEvent.isEnabledChanged()) {
            refreshViews();
        }
        // The adapter null check covers events that arrive before initViews has created it.
        if (changedEvent.isBandsChanged() && this.presetAdapter != null) {
            this.presetAdapter.refreshValues();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a change event with fixed flags so the label, icon and enabled look match the
        // controller when the page resumes.
        onEqualizerChanged(new EqualizerState.ChangeEvent(true, true, false, true));
    }
}
