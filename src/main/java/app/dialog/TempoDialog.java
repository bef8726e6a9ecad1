/*
 * Lets the user adjust playback pitch and speed with two seek bars, plus a reset button for each.
 * The bars are driven from two directions: user drags push values into AudioController and
 * AppSettings, while player events move the bars. In the second case onProgressChanged sees
 * fromUser as false and only refreshes the label from AppSettings. The dialog registers as an
 * AudioController listener when its view is built and unregisters in onDestroyView. It cannot be
 * cancelled while a bar is being dragged.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AudioController;
import app.player.PlayerEvents;
import app.player.common.AppSettings;
import app.theme.Theme;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseContentDialog;
import com.mine.videoplayer.R;

public class TempoDialog extends BaseContentDialog implements SeekBar2.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar2 pitchSeek;
    private TextView pitchText;
    private SeekBar2 speedSeek;
    private TextView speedText;

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar2) {
        // Blocks cancellation while a drag is in progress, so a touch that slides outside the
        // dialog does not close it mid-adjustment. The next callback restores it on release.
        setCancelable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar2) {
        setCancelable(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);
        pitchSeek = view.findViewById(R.id.popup_seek_pitch);
        // Pitch uses 24 steps. Speed keeps the bar's default maximum, and both bars are mapped
        // through a 0 to 1 fraction.
        pitchSeek.setMax(24);
        pitchSeek.setOnSeekBarChangeListener(this);
        speedSeek = view.findViewById(R.id.popup_seek_speed);
        speedSeek.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Listeners are attached before the last player event is replayed. The resulting
        // setProgress calls therefore reach onProgressChanged with fromUser false, and that is
        // what fills both labels when the dialog opens.
        onCustomEvent(PlayerEvents.getLast());
        AudioController.getInstance().addListener(this);
        return view;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if (tag.equals("seekbar")) {
            ((SeekBar2) view).setThumbOverlayColor(ColorStateList.valueOf(theme.getAccentColor()));
            return true;
        } else if (tag.equals("linear")) {
            // Views tagged "linear" get a translucent dark background on elevated themes and a
            // translucent light one otherwise.
            view.setBackgroundColor(theme.isElevated() ? 0x1A000000 : 0x1AFFFFFF);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.popup_refresh_pitch:
                // Resetting pitch also clears the stored pitch steps, so the label text read from
                // AppSettings matches the neutral pitch. The speed reset only calls
                // AudioController.
                AppSettings.getInstance().setPitchSteps(0);
                AudioController.getInstance().setPitch(1.0f, true);
                break;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setSpeed(1.0f, true);
                break;
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof PlayerEvents.PlayerEventData) {
            PlayerEvents.PlayerEventData eventData = (PlayerEvents.PlayerEventData) event;
            // Each event fraction is scaled to the bar's range, for example a pitch fraction of
            // 0.5 times 24 gives step 12. A bar the user is currently pressing is skipped, so an
            // incoming event does not pull it out from under the finger.
            if (eventData.isSpeedChanged() && !speedSeek.isPressed()) {
                speedSeek.setProgress((int) (eventData.getSpeedProgress() * speedSeek.getMax()));
            }
            if (eventData.isPitchChanged() && !pitchSeek.isPressed()) {
                pitchSeek.setProgress((int) (eventData.getPitchProgress() * pitchSeek.getMax()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
        // Turns the position into a 0 to 1 fraction. For example, pitch step 18 of 24 gives 0.75,
        // which is then formatted and converted by PlayerEvents.
        float process = (float) progress / seekBar2.getMax();
        // Any bar that is not the pitch bar is treated as the speed bar.
        if (seekBar2.getId() == R.id.popup_seek_pitch) {
            if (fromUser) {
                pitchText.setText(((BaseActivity) activity).getString(R.string.equalizer_pitch) + ": " + PlayerEvents.formatPitch(process));
                AudioController.getInstance().setPitch(PlayerEvents.toPitch(process), true);
                // Only pitch stores its position here. The label shown for programmatic changes is
                // then read back from AppSettings.
                AppSettings.getInstance().setPitchSteps(PlayerEvents.toPitchSteps(process));
            } else {
                pitchText.setText(((BaseActivity) activity).getString(R.string.equalizer_pitch) + ": " + AppSettings.getInstance().getPitchText());
            }
        } else {
            if (fromUser) {
                speedText.setText(((BaseActivity) activity).getString(R.string.equalizer_speed) + ": " + PlayerEvents.formatSpeed(process) + " x");
                AudioController.getInstance().setSpeed(PlayerEvents.toSpeed(process), true);
            } else {
                speedText.setText(((BaseActivity) activity).getString(R.string.equalizer_speed) + ": " + AppSettings.getInstance().getSpeedText() + " x");
            }
        }
    }
}
