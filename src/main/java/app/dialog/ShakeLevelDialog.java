/*
 * Lets the user pick the shake sensitivity on a seek bar of positions 0..15, stored as a fraction
 * of STEPS. When the dialog opens, the stored level is turned back into the nearest position. On
 * OK a new value is saved and announced, while Cancel and an unchanged value only close the
 * dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import app.player.AudioController;
import app.player.common.AppSettings;

/**
 * Picks the shake-to-change-song sensitivity in 16 steps (shown 1..16). The stored level runs
 * from 0 to 1; after a change a ShakeLevelChangedEvent goes to the open screens.
 */
public class ShakeLevelDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * This is the seek bar's maximum, not the step count: positions 0 to 15 give the 16 steps, and
     * level = progress / 15.
     */
    private static final int STEPS = 15;

    private SeekBar seekBar;
    private TextView valueText;

    /**
     * Sent through AudioController.postCustomEvent once the level changed.
     */
    public static class ShakeLevelChangedEvent {
    }

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, container, false);
        valueText = view.findViewById(R.id.shake_level_value);
        seekBar = view.findViewById(R.id.shake_level_seek_bar);
        seekBar.setMax(STEPS);
        // Rounds the stored level to the nearest position. For example, level 0.4 gives round(6.0)
        // = 6, shown as 7.
        seekBar.setProgress(Math.round(AppSettings.getInstance().getShakeLevel() * STEPS));
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        updateValue();
        return view;
    }

    private void updateValue() {
        // Shown value is progress + 1, so position 0 reads 1 and position 15 reads 16.
        valueText.setText(String.valueOf(seekBar.getProgress() + 1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the label on every change, including the programmatic setProgress, so it always
        // matches the bar.
        updateValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Maps back to 0..1, for example position 6 gives 6 / 15 = 0.4, the same level that
            // produced it.
            float level = seekBar.getProgress() / (float) STEPS;
            // Saving and posting the event happen only when the level differs from the stored one.
            if (level != AppSettings.getInstance().getShakeLevel()) {
                AppSettings.getInstance().setShakeLevel(level);
                AudioController.getInstance().postCustomEvent(new ShakeLevelChangedEvent());
            }
        }
        dismiss();
    }
}
