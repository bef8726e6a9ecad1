/*
 * Wires the playback rows: the volume-fade, gapless and shake switches go to AudioController and
 * ShakeController. The sleep, scan and widget rows open their screens, and the shake-level row
 * opens a dialog. The handler also registers with SleepTimer, so onTick rewrites the sleep row's
 * tip on each timer update. The constructor calls onTick once with the timer's current state to
 * fill the tip, and onDestroy removes the registration. A ShakeLevelChangedEvent refreshes the
 * shake-level summary.
 */
package ui.preference;

import android.view.View;

import app.dialog.ShakeLevelDialog;
import app.player.AudioController;
import player.ShakeController;
import app.player.SleepTimer;
import app.player.common.AppSettings;

import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.player.common.TimeFormatter;

public class PlaybackPreferenceHandler extends BasePreferenceHandler implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener, SleepTimer.Listener {
    private PreferenceItemView sleepItem;
    private PreferenceItemView shakeLevelItem;

    public PlaybackPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView volumeFadeItem = activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);

        PreferenceItemView gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setOnPreferenceChangedListener(this);

        PreferenceItemView shakeItem = activity.findViewById(R.id.preference_shake_change_music);
        shakeItem.setOnPreferenceChangedListener(this);

        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelItem.setOnClickListener(this);
        // Fills the shake-level summary before any change event arrives.
        updateShakeLevelSummary();

        activity.findViewById(R.id.preference_widget).setOnClickListener(this);

        activity.findViewById(R.id.preference_scan).setOnClickListener(this);

        sleepItem = activity.findViewById(R.id.preference_sleep);
        sleepItem.setOnClickListener(this);
        SleepTimer.getInstance().addListener(this);
        // Seeds the sleep tip from the timer's current state, because the listener only reports
        // later ticks.
        onTick(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingTime());
    }

    @Override
    public void onTick(int state, long remainingTime) {
        // State 0 shows the formatted remaining time, state 1 shows a stop or exit label based on
        // the sleep end mode, and states 2 and 3 clear the tip. Any other state leaves the tip
        // unchanged.
        switch (state) {
            case 0:
                sleepItem.setTips(TimeFormatter.formatDuration(remainingTime));
                break;
            case 1:
                // An end mode of 0 selects the stop label, and any other value selects the exit
                // label.
                sleepItem.setTips(AppSettings.getInstance().getSleepEndMode() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                break;
            case 2:
                sleepItem.setTips("");
                break;
            case 3:
                sleepItem.setTips("");
                break;
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean on) {
        // Each switch sets its target from on directly, so the controller always ends up with the
        // switch's value.
        if (itemView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setFadeEnabled(on);
        } else if (itemView.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setGaplessPlayback(on);
        } else if (itemView.getId() == R.id.preference_shake_change_music) {
            ShakeController.getInstance().setEnabled(on);
        }
    }


    @Override
    public void onEvent(Object eventData) {
        super.onEvent(eventData);
        if (eventData instanceof ShakeLevelDialog.ShakeLevelChangedEvent) {
            updateShakeLevelSummary();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the base teardown; the timer would otherwise keep this handler and its
        // views alive.
        SleepTimer.getInstance().removeListener(this);
    }

    public void updateShakeLevelSummary() {
        // the stored level is shown as a value starting at 1
        int index = (int) (AppSettings.getInstance().getShakeLevel() * 15 + 1);
        shakeLevelItem.setSummeryOn(String.valueOf(index));
    }

    @Override
    public void onClick(View v) {
        Class<?> clazz;
        if (v.getId() == R.id.preference_sleep) {
            clazz = ActivitySleep.class;
        } else if (v.getId() == R.id.preference_scan) {
            // Starts the media scan before opening the scan screen, so the scan is already running
            // when that screen appears.
            MediaScanService.startScan();
            clazz = ScanMusicActivity.class;
        } else if (v.getId() == R.id.preference_widget) {
            clazz = ActivityWidget.class;
        } else if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            // The shake-level row shows a dialog instead, so clazz stays null and no activity is
            // started.
            clazz = null;
        } else {
            clazz = null;
        }
        if (clazz != null) {
            AndroidUtil.start(activity, clazz);
        }
    }
}
