/*
 * Lets the user choose a sleep-timer duration with a seek bar. The bar starts at the SleepTimer's
 * remaining minutes. OK clears the controller's sleep-at-end request, starts the timer with the
 * bar's progress and closes; Cancel only closes. interpretTag themes "dialogSeekBar"-tagged views
 * with the accent colour.
 */
package app.video.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.SleepSeekBar;
import com.mine.videoplayer.R;
import app.player.PlayerController;
import app.player.SleepTimer;
import app.theme.Theme;
import util.ColorUtil;

public class SleepTimerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Assigned in onViewCreated, so onClick needs the view to have been created first.
     */
    private SleepSeekBar seekBar;

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            // Tagged views that are not SeekBar2 still return true, so they stay unstyled and the
            // base class is not consulted.
            if (view instanceof SeekBar2) {
                SeekBar2 seekBar2 = (SeekBar2) view;
                seekBar2.setThumbOverlayColor(ColorStateList.valueOf(theme.getAccentColor()));
                // translucent white track with accent-colored progress
                seekBar2.setProgressDrawable(ColorUtil.createProgressDrawable(452984831, theme.getAccentColor(), 4));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Cleared before start so the confirmed duration replaces a pending sleep-at-end
            // request rather than running beside it.
            PlayerController.getInstance().cancelSleepAtEnd();
            // The progress goes in unchanged; it uses the same scale as getRemainingMinutes, which
            // set the bar's starting value.
            SleepTimer.getInstance().start(activity, seekBar.getProgress());
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_custom_sleep_select, null);
    }

    @Override
    public void onViewCreated(View ret, Bundle savedInstanceState) {
        super.onViewCreated(ret, savedInstanceState);
        seekBar = ret.findViewById(R.id.seek_bar);
        seekBar.setShowProgressText(true);
        seekBar.setProgress(SleepTimer.getInstance().getRemainingMinutes());
        ret.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ret.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
    }
}
