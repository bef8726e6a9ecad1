/*
 * Shows a right-side fast-forward indicator that adds up repeated presses into one burst. The
 * first press of a burst records the playback position, and each press adds the configured step.
 * The label shows the total offset, or the distance left to the end once the total would reach the
 * duration. Each press restarts a 600 delayed fade-out, whose end resets the burst. The overlay
 * only reports the state; it does not seek itself.
 */
package app.subtitle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.PlayerController;
import app.player.common.TimeFormatter;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.ToastUtil;

import task.DelayedTaskRunner;

public class FastForwardOverlay extends BaseOverlay {

    private ImageView icon;
    private TextView timeText;
    private AnimationDrawable iconAnimation;

    /**
     * Scheduled after every press under the key "FastForwardOverlay" so that a burst of presses
     * ends in one fade.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOut();
        }
    };

    private FrameLayout rightOverlay;
    private OvalOverlayRightView ovalView;
    /**
     * Presses in the current burst; the offset shown is value × pressCount seconds.
     */
    private int pressCount = 0;
    private long startPosition = 0;
    private boolean firstFastForward = true;
    /**
     * Seconds per press. The 10 is replaced in createView by the fast_time entry chosen in
     * preferences.
     */
    private int value = 10;

    private ObjectAnimator alphaAnimator;
    private boolean showing;

    private View rootView;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void fadeOut() {
        // Fades the right-side frame over 250 ms.
        alphaAnimator = ObjectAnimator.ofFloat(rightOverlay, "alpha", new float[]{1f, 0.0f});
        alphaAnimator.setDuration(250L);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (FastForwardOverlay.this.iconAnimation != null) {
                    FastForwardOverlay.this.iconAnimation.stop();
                }
                // Ending the fade ends the burst: the press count, start position and first-press
                // flag are cleared.
                FastForwardOverlay.this.reset();
            }

            // showing turns false as soon as the fade begins, so isShown is false during the fade.
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                FastForwardOverlay.this.showing = false;
            }
        });
        this.alphaAnimator.start();
    }

    public boolean fastForward() {
        updateLayout();
        // Listeners are removed before cancel because Animator.cancel also fires onAnimationEnd,
        // which would reset the burst in the middle of a press sequence.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }
        showing = true;
        // Undoes any partial fade left by the cancelled animation.
        rightOverlay.setAlpha(1.0f);
        // The start position is captured once per burst; later presses measure from it.
        if (firstFastForward) {
            firstFastForward = false;
            startPosition = PlayerController.getInstance().getPosition();
        }
        ++pressCount;
        String toastText;
        boolean isShown;
        // For example, with a start of 50 000 ms, value 10, 3 presses and a 75 000 ms duration, 50
        // 000 + 30 000 reaches the end, so the label shows the 25 000 ms remaining and false is
        // returned.
        if (startPosition + value * pressCount * 1000 >= PlayerController.getInstance().getCurrentItem().getDuration()) {
            isShown = false;
            toastText = "["
                    + '+'
                    + TimeFormatter.formatDuration(PlayerController.getInstance().getCurrentItem().getDuration() - startPosition)
                    + ']';
            ToastUtil.show(activity, R.string.video_play_fast_end);
            // Only the count restarts; startPosition and firstFastForward are kept, so the next
            // press counts from 1 again from the same start.
            this.pressCount = 0;
        } else {
            isShown = true;
            toastText = "["
                    + '+'
                    + TimeFormatter.formatDuration(value * pressCount * 1000)
                    + ']';
        }
        timeText.setText(toastText);
        if (this.iconAnimation != null) {
            this.iconAnimation.start();
        }
        DelayedTaskRunner.runDelayed("FastForwardOverlay", this.hideRunnable, 600L);
        // True when the accumulated target is still before the end of the item.
        return isShown;
    }

    public boolean isShown() {
        return showing;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_fast_forward, null);
        timeText = rootView.findViewById(R.id.fast_forward_time_text);
        icon = rootView.findViewById(R.id.fast_forward_image);
        ovalView = rootView.findViewById(R.id.oval_over_view);
        rightOverlay = rootView.findViewById(R.id.frame_right_overview);
        iconAnimation = (AnimationDrawable) icon.getBackground();
        int position = VideoPreferences.getInstance().getFastForwardTime();
        // The preference is an index into fast_time; an index outside the array throws here.
        value = activity.getResources().getIntArray(R.array.fast_time)[position];
        return rootView;
    }

    @Override
    public void reset() {
        // Burst state is cleared before the base reset so the next press starts a new burst.
        pressCount = 0;
        startPosition = 0;
        firstFastForward = true;
        super.reset();
    }

    @Override
    protected Drawable createBackground() {
        ColorDrawable background = new ColorDrawable();
        background.setColor(Color.TRANSPARENT);
        return background;
    }


    @Override
    protected boolean isDismissible() {
        return false;
    }

}
