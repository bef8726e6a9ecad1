/*
 * Equalizer screen that shows and edits the settings held by the EqualizerManager2 singleton,
 * along with the music stream volume. onCreate reads each stored value, scales it onto its
 * control's range and registers the activity as the controls' listener. User changes come back
 * through the seek-bar and rotate-bar callbacks as a fraction progress/max and are written to the
 * manager or to AudioManager. The enable box restyles every control group and writes the enabled
 * flag only for changes made by the user. The activity adds itself to MusicManager's listener list
 * for theme callbacks and removes itself in onDestroy; effect and reverb names are picked through
 * list dialogs.
 */
package com.prisario.videoplayer.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Effect;
import com.prisario.videoplayer.mode.equalizer.EqualizerLabels;
import com.prisario.videoplayer.mode.equalizer.EqualizerManager2;
import com.prisario.videoplayer.view.OnProgressChangeListener;
import com.prisario.videoplayer.view.RotateStepBar;
import com.prisario.videoplayer.view.SeekBar;
import com.prisario.videoplayer.view.SeekBarListener;
import com.prisario.videoplayer.view.SelectBox;
import com.prisario.videoplayer.view.SelectBoxListener;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.dialog.DialogUtils;
import com.mine.videoplayer.R;
import common.base.app.dialog.NewListDialog;
import common.base.app.manager.MusicManager;
import common.base.app.manager.SkinVisibilityListener;
import common.base.app.manager.effect.EffectManager;
import util.DensityUtil;
import common.view.click.binder.ClickBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqualizerActivity extends BaseActivity implements View.OnClickListener, SeekBarListener,
        OnProgressChangeListener, SelectBoxListener, SkinVisibilityListener {
    private SelectBox effectBox;
    TextView effectNameText;
    TextView reverbText;
    private ConstraintLayout bassLayout;
    private SeekBar volumeSeekBar;
    private RotateStepBar virtualRotateBar;
    private RotateStepBar bassRotateBar;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout reverbLayout;
    /**
     * Seek bars for the five bands, in band order; filled in onCreate and read by applyEffect.
     */
    private final List bandSeekBars = new ArrayList(5);
    private SeekBar leftSeekBar;
    private SeekBar rightSeekBar;
    private LinearLayout titleLayout;
    private LinearLayout titleParentLayout;
    private FrameLayout bodyLayout;
    private LinearLayout textLayout;
    private LinearLayout seekLayout;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // From Lollipop on, the status bar is transparent and the content is laid out under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        applyActionBarHeight();
        this.titleLayout = (LinearLayout) findViewById(R.id.eq_title_layout);
        this.titleParentLayout = (LinearLayout) findViewById(R.id.eq_title_layout_parent);
        this.bodyLayout = (FrameLayout) findViewById(R.id.eq_body_layout);
        findViewById(R.id.equize_btn_back).setOnClickListener(this);
        ImageView soundImage = (ImageView) findViewById(R.id.eq_sound_img);
        TextView bassText = (TextView) findViewById(R.id.equalizer_bass_text);
        TextView virtualText = (TextView) findViewById(R.id.equalizer_virtual_text);
        TextView leftSoundText = (TextView) findViewById(R.id.eq_left_sound);
        TextView rightSoundText = (TextView) findViewById(R.id.eq_right_sound);
        TextView equalizerText1 = (TextView) findViewById(R.id.equalizer_text1);
        TextView equalizerText2 = (TextView) findViewById(R.id.equalizer_text2);
        TextView equalizerText3 = (TextView) findViewById(R.id.equalizer_text3);
        findViewById(R.id.eq_divider_line);
        this.textLayout = (LinearLayout) findViewById(R.id.equalizer_text_layout);
        this.seekLayout = (LinearLayout) findViewById(R.id.equalizer_seek_parent);
        this.bassLayout = (ConstraintLayout) findViewById(R.id.equalizer_bass_parent);
        this.reverbLayout = (LinearLayout) findViewById(R.id.equalizer_reverb_layout);
        this.leftLayout = (LinearLayout) findViewById(R.id.equalizer_left_parent);
        this.rightLayout = (LinearLayout) findViewById(R.id.equalizer_right_parent);
        this.effectNameText = (TextView) findViewById(R.id.equalizer_text);
        this.reverbText = (TextView) findViewById(R.id.equalizer_reverb);
        ClickBinder.setOnClickListeners(this, R.id.equalizer_reverb_layout, this, R.id.equalizer_text_layout, this);
        this.effectBox = (SelectBox) findViewById(R.id.equalizer_box);
        this.effectBox.setSelectBoxListener(this);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum and current volume of STREAM_MUSIC are read once, at creation, to place the
        // volume bar.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.scrollView = (ScrollView) findViewById(R.id.equalizer_scroll_view);
        this.volumeSeekBar = (SeekBar) findViewById(R.id.equalizer_volume_seek);
        // Integer scaling of the current volume onto the bar, e.g. bar max 100 with volume 7 of 15
        // gives 700 / 15 = 46.
        this.volumeSeekBar.setProgress((this.volumeSeekBar.getMax() * this.currentVolume) / this.maxVolume);
        this.volumeSeekBar.setSeekBarListener(this);
        this.leftSeekBar = (SeekBar) findViewById(R.id.equalizer_left_progress);
        // Left and right volumes are stored as fractions and multiplied by the bar's max, e.g. 0.5
        // with max 100 gives 50.
        this.leftSeekBar.setProgress((int) (EqualizerManager2.getInstance().getLeftVolume() * ((float) this.leftSeekBar.getMax())));
        this.rightSeekBar = (SeekBar) findViewById(R.id.equalizer_right_progress);
        this.rightSeekBar.setProgress((int) (EqualizerManager2.getInstance().getRightVolume() * ((float) this.rightSeekBar.getMax())));
        this.leftSeekBar.setSeekBarListener(this);
        this.rightSeekBar.setSeekBarListener(this);
        ViewGroup bandParent = (ViewGroup) findViewById(R.id.equalizer_seek_parent);
        // Cleared first so that the list holds exactly the five bars found below.
        this.bandSeekBars.clear();
        for (int i = 0; i < 5; i++) {
            // Band items sit at the odd child indices 1, 3, 5, 7 and 9 of the band parent, with
            // other children between them.
            View bandItem = bandParent.getChildAt((i * 2) + 1);
            SeekBar seekBar = (SeekBar) bandItem.findViewById(R.id.equalizer_item_seek);
            seekBar.setRange(-15, 15);
            seekBar.setSeekBarListener(this);
            // The band index is stored as a tag so that onSeekBarProgressChanged can tell which
            // band moved.
            seekBar.setTag(R.id.selected_view, Integer.valueOf(i));
            this.bandSeekBars.add(seekBar);
            ((TextView) bandItem.findViewById(R.id.equalizer_item_text)).setText(EqualizerLabels.getBandName(i));
        }
        this.bassRotateBar = (RotateStepBar) findViewById(R.id.equalizer_bass_rotate);
        this.virtualRotateBar = (RotateStepBar) findViewById(R.id.equalizer_virtual_rotate);
        // Bass boost and virtualizer are stored as fractions of the rotate bar's max, like the
        // channel volumes.
        this.bassRotateBar.setProgress((int) (EqualizerManager2.getInstance().getBassBoost() * ((float) this.bassRotateBar.getMax())));
        this.virtualRotateBar.setProgress((int) (EqualizerManager2.getInstance().getVirtualizer() * ((float) this.virtualRotateBar.getMax())));
        this.bassRotateBar.setOnProgressChangeListener(this);
        this.virtualRotateBar.setOnProgressChangeListener(this);
        Effect effect = EqualizerManager2.getInstance().getEffect();
        setEffectName(effect.getName());
        setReverbName(EqualizerManager2.getInstance().getReverb());
        // Must run after the band loop, because applyEffect only sets the bars already held in
        // bandSeekBars.
        applyEffect(effect);
        this.effectBox.setSelected(EqualizerManager2.getInstance().isEnabled());
        onThemeChanged(MyApplication.appHelper.isDarkTheme());
        MusicManager musicManager = MusicManager.getInstance();
        // The contains check keeps the activity from being registered twice.
        if (!musicManager.listeners.contains(this)) {
            musicManager.listeners.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        MusicManager musicManager = MusicManager.getInstance();
        if (musicManager.listeners.contains(this)) {
            musicManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSelectBoxChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        if (this.effectBox == selectBox) {
            // selected is the new enabled state and drives how every control group looks.
            DensityUtil.setViewEnabled(this.textLayout, selected, null);
            DensityUtil.setViewEnabled(this.seekLayout, selected, null);
            DensityUtil.setViewEnabled(this.bassLayout, selected, null);
            DensityUtil.setViewEnabled(this.reverbLayout, selected, null);
            DensityUtil.setViewEnabled(this.leftLayout, selected, null);
            DensityUtil.setViewEnabled(this.rightLayout, selected, null);
            // The text and reverb rows switch between two fixed background colors for the enabled
            // and disabled states.
            this.textLayout.setBackgroundColor(selected ? -14210773 : -11513776);
            this.reverbLayout.setBackgroundColor(selected ? -14210773 : -11513776);
            for (int i = 0; i < 5; i++) {
                // The band bars are found again at the same odd child positions used in onCreate,
                // then given the enabled or disabled vertical thumb.
                SeekBar seekBar = (SeekBar) ((ViewGroup) findViewById(R.id.equalizer_seek_parent)).getChildAt((i * 2) + 1).findViewById(R.id.equalizer_item_seek);
                seekBar.setThumb(selected ? getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_v) : getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_v_unable));
            }
            this.leftSeekBar.setThumb(selected ? getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_h) : getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_h_unable));
            this.rightSeekBar.setThumb(selected ? getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_h) : getResources().getDrawable(R.drawable.equalizer_seekbar_thumb_h_unable));
            // The views are restyled for every change, but the manager is only updated when byUser
            // is true.
            if (byUser) {
                EqualizerManager2.getInstance().setEnabled(selected, true);
            }
        }
    }

    @Override
    public void onRotateStepTouch(RotateStepBar rotateStepBar, boolean touching) {
        // While a rotate bar is touched the scroll view must not intercept, or vertical drags
        // would scroll the page instead of turning the bar.
        this.scrollView.requestDisallowInterceptTouchEvent(touching);
    }

    @Override
    public void onRotateStepChanged(RotateStepBar rotateStepBar, int progress) {
        // Progress becomes a fraction, e.g. 30 of max 100 gives 0.3; bars other than bass and
        // virtualizer are ignored.
        float ratio = ((float) progress) / ((float) rotateStepBar.getMax());
        if (rotateStepBar == this.bassRotateBar) {
            EqualizerManager2.getInstance().setBassBoost(ratio, true);
        } else if (rotateStepBar == this.virtualRotateBar) {
            EqualizerManager2.getInstance().setVirtualizer(ratio, true);
        }
    }

    @Override
    public void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes reported with fromUser false are ignored, so nothing is written back to the
        // manager or the audio stream.
        if (fromUser) {
            float ratio = ((float) progress) / ((float) seekBar.getMax());
            if (seekBar == this.volumeSeekBar) {
                // The volume is truncated, e.g. ratio 0.5 with max 15 gives 7.
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (((float) this.maxVolume) * ratio), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else if (seekBar == this.leftSeekBar) {
                EqualizerManager2.getInstance().setLeftVolume(ratio);
            } else if (seekBar == this.rightSeekBar) {
                EqualizerManager2.getInstance().setRightVolume(ratio);
            } else {
                // Any other bar is a band bar, whose index was tagged in onCreate.
                int band = ((Integer) seekBar.getTag(R.id.selected_view)).intValue();
                EqualizerManager2.getInstance().setBandLevel(band, ratio);
                // The effect name is read back from the manager after the band change, so the
                // label shows whichever effect the manager now reports.
                setEffectName(EqualizerManager2.getInstance().getEffect().getName());
            }
        }
    }

    @Override
    public void onSeekBarStartTracking(SeekBar seekBar) {
        // A seek-bar drag likewise stops the scroll view from taking over the gesture until
        // tracking stops.
        this.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onSeekBarStopTracking(SeekBar seekBar) {
        this.scrollView.requestDisallowInterceptTouchEvent(false);
    }

    public void applyEffect(Effect effect) {
        for (int i = 0; i < this.bandSeekBars.size(); i++) {
            // Band levels from -1500 to 1500 map to 0 to 1 of the bar, e.g. 600 gives 600 * 0.5 /
            // 1500 + 0.5 = 0.7 of getMax(), and 0 gives the middle.
            int progress = (int) ((effect.getBandLevel(i) * 0.5f / 1500.0f + 0.5f) * ((SeekBar) this.bandSeekBars.get(i)).getMax());
            ((SeekBar) this.bandSeekBars.get(i)).setProgress(progress);
        }
    }

    public void setEffectName(String name) {
        this.effectNameText.setText(name);
    }

    @Override
    public void onThemeChanged(boolean isDark) {
        // The title layout is themed through MusicManager, while the body and the title parent get
        // one fixed color.
        MusicManager.getInstance().applyTheme(this.titleLayout);
        this.bodyLayout.setBackgroundColor(-14803167);
        this.titleParentLayout.setBackgroundColor(-14803167);
    }

    /**
     * reverb must be a valid index into the equalizer_free_verb array, or the lookup throws.
     */
    public void setReverbName(int reverb) {
        String[] reverbNames = getResources().getStringArray(R.array.equalizer_free_verb);
        this.reverbText.setText(reverbNames[reverb]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.equalizer_reverb_layout) {
            showReverbDialog();
        } else if (id == R.id.equalizer_text_layout) {
            showEffectDialog();
        } else if (id == R.id.equize_btn_back) {
            AndroidUtil.end(this);
        }
    }

    public void showEffectDialog() {
        ArrayList effects = EffectManager.getInstance().getEffects();
        List effectNames = new ArrayList(effects.size());
        String currentName = EqualizerManager2.getInstance().getEffect().getName();
        // Stays 0 when the current name is null or matches no effect; if several effects share the
        // name, the last match wins.
        int selectedIndex = 0;
        for (int i = 0; i < effects.size(); i++) {
            effectNames.add(((Effect) effects.get(i)).getName());
            if (!(currentName == null || !currentName.equals(((Effect) effects.get(i)).getName()))) {
                selectedIndex = i;
            }
        }
        DialogParams params = NewListDialog.createParams(this, getString(R.string.equalizer_effect_msg), effectNames);
        // The listener gets the same effects list the names were built from, in the same order, so
        // the dialog's indexes line up with it.
        params.listener = new EffectPickListener(this, params, selectedIndex, effects);
        params.selectedIndex = selectedIndex;
        DialogUtils.showDialog(this, params);
    }

    public void showReverbDialog() {
        List reverbNames = Arrays.asList(getResources().getStringArray(R.array.equalizer_free_verb));
        DialogParams params = NewListDialog.createParams(this, getString(R.string.equalizer_reverb_msg), reverbNames);
        // The stored reverb index preselects its row, which relies on the same array order that
        // setReverbName uses.
        params.selectedIndex = EqualizerManager2.getInstance().getReverb();
        params.listener = new ReverbPickListener(this, params);
        DialogUtils.showDialog(this, params);
    }
}
