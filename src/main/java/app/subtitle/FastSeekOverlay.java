/*
 * Shows the cumulative step and target time while the user seeks forward or backward. Each seekBy
 * call reads the current playback position, adds or subtracts this call's step, clamps the result
 * to the item, and displays it. It also adds the step to a running total for the current
 * direction. A handler message schedules a reset 500 after the latest call, and any newer call
 * cancels the pending one first. A media change on the event bus clears the totals.
 */
package app.subtitle;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.player.PlayerController;
import app.player.common.TimeFormatter;
import app.player.common.VideoPreferences;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import music.MusicChangedEvent;

import app.bus.EventBus;

public class FastSeekOverlay extends BaseOverlay {

    protected TextView seekTimeText;
    protected TextView seekStepText;

    /**
     * Position read at the most recent seekBy call, the base for that call's target.
     */
    private int baseStartPosition;
    /**
     * Running totals in seconds for each direction; switching direction zeroes the other one.
     */
    private int backwardSeconds;
    private int forwardSeconds;
    private boolean firstSeek = true;

    /**
     * Message 0 posts the reset 500 later. seekBy sends it after each update, so the overlay
     * closes only after a pause in seeking.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                handler.postDelayed(resetRunnable, 500);
            }
            super.handleMessage(msg);
        }
    };

    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };


    public FastSeekOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void resetSeekState() {
        baseStartPosition = 0;
        backwardSeconds = 0;
        forwardSeconds = 0;
    }

    public void seekBy(boolean toForward, int pressCount) {
        updateLayout();
        // Cancels the pending reset from an earlier call so a quick run of seeks keeps the overlay
        // up.
        handler.removeCallbacks(resetRunnable);
        baseStartPosition = PlayerController.getInstance().getPosition();
        int[] fastTimeOptions = activity.getResources().getIntArray(R.array.fast_time);
        // The preference is an index into fast_time; an index outside the array throws.
        int selectedFastTime = fastTimeOptions[VideoPreferences.getInstance().getFastForwardTime()];
        long targetPosition;
        if (toForward) {
            backwardSeconds = 0;
            // For example, with a 10 s step and pressCount 2, two such calls show "+40s". The
            // target, however, is the current position plus only this call's 20 000 ms.
            forwardSeconds += pressCount * selectedFastTime;
            seekStepText.setText("+" + forwardSeconds + "s");
            targetPosition = baseStartPosition + pressCount * selectedFastTime * 1000L;
            // The forward target is capped at the item's duration.
            targetPosition = Math.min(targetPosition, PlayerController.getInstance().getCurrentItem().getDuration());
        } else {
            forwardSeconds = 0;
            backwardSeconds += pressCount * selectedFastTime;
            seekStepText.setText("-" + backwardSeconds + "s");
            targetPosition = baseStartPosition - pressCount * selectedFastTime * 1000L;
            // The backward target never drops below zero.
            targetPosition = Math.max(0L, targetPosition);
        }
        seekTimeText.setText(TimeFormatter.formatDuration(targetPosition));
        handler.sendEmptyMessage(0);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_fast_seek_overlay, null);
        seekTimeText = view.findViewById(R.id.seekTime);
        seekStepText = view.findViewById(R.id.seek_step);
        return view;
    }

    @Override
    public void reset() {
        resetSeekState();
        super.reset();
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }


    @Subscribe
    public void onMediaChanged(MusicChangedEvent changed) {
        // Only the counters are cleared; a media change does not hide the overlay.
        resetSeekState();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Pairs with onDetached so media-change events are received only while the overlay is
        // attached.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        EventBus.getInstance().unregister(this);
    }
}
