package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.player.SleepTimer;
import app.player.common.TimeFormatter;

/**
 * Sleep timer screen: turns the timer off, starts it for a number of minutes or sets it to stop
 * after the current song, and shows the time left while it runs. The music player acts on it: the
 * play service pauses the music when the minutes are up, and AudioController stops at the end of
 * the current song.
 */
public class ActivitySleep extends BaseActivity implements AdapterView.OnItemClickListener, SleepTimer.Listener {
    /**
     * Minutes of the rows after "off"; the last row is "after the current song".
     */
    private static final int[] MINUTES = {10, 20, 30, 45, 60, 90};

    private TextView stateText;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.sleep_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ActivitySleep.this);
            }
        });
        stateText = findViewById(R.id.sleep_state);
        listView = findViewById(R.id.sleep_list);
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.sleep_off));
        for (int minutes : MINUTES) {
            rows.add(getString(R.string.sleep_minutes, minutes));
        }
        rows.add(getString(R.string.sleep_after_current));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        listView.setOnItemClickListener(this);
        SleepTimer.getInstance().addListener(this);
        onTick(SleepTimer.getInstance().getState(), SleepTimer.getInstance().getRemainingTime());
        selectCurrentRow();
    }

    /**
     * Checks the row of the running timer: its minutes, "after the current song", or "off".
     */
    private void selectCurrentRow() {
        int state = SleepTimer.getInstance().getState();
        int row = 0;
        if (state == 1) {
            row = MINUTES.length + 1;
        } else if (state == 0) {
            int minutes = SleepTimer.getInstance().getSleepMinutes();
            for (int i = 0; i < MINUTES.length; i++) {
                if (MINUTES[i] == minutes) {
                    row = i + 1;
                }
            }
        }
        listView.setItemChecked(row, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int minutes = position == 0 || position > MINUTES.length ? 0 : MINUTES[position - 1];
        // 0 cancels the service's timer.
        MusicPlayService.sendActionWithValue(this, "opraton_action_sleep", minutes);
        if (position <= MINUTES.length) {
            // A pending stop after the current song is dropped too.
            AudioController.getInstance().onSleepTimeout(0);
            SleepTimer.getInstance().start(this, minutes);
        } else {
            AudioController.getInstance().setSleepAfter(true);
            SleepTimer.getInstance().sleepAfterTrack();
            onTick(1, 0L);
        }
    }

    /**
     * State 0 shows the time left, 1 "after the current song", anything else "off".
     */
    @Override
    public void onTick(int state, long remaining) {
        if (state == 0) {
            stateText.setText(getString(R.string.sleep_time_left, TimeFormatter.formatDuration(remaining)));
        } else if (state == 1) {
            stateText.setText(R.string.sleep_after_current);
        } else {
            stateText.setText(R.string.sleep_off);
        }
    }

    @Override
    protected void onDestroy() {
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }
}
