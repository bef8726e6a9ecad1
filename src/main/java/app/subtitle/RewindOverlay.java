/*
 * Shows a left-side rewind indicator with the total amount rewound over a burst of repeated
 * presses. Each rewind() call cancels a running fade, shows the view, adds one step to the burst
 * and schedules a fade-out 600 ms later. When the fade ends it stops the animation and dismisses,
 * and dismiss resets the burst counters. The step size comes from a resource array indexed by the
 * fast-forward time preference.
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

import com.prisario.mediaplayer.view.OvalOverlayLeftView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.ToastUtil;
import task.DelayedTaskRunner;

public class RewindOverlay extends BaseOverlay {


    private OvalOverlayLeftView ovalOverlay;
    private ImageView rewindImage;
    private TextView timeText;
    private FrameLayout frameLeft;
    private ObjectAnimator fadeAnimator;
    private AnimationDrawable rewindAnimation;
    /**
     * Presses in the current burst. The amount rewound is stepSeconds * pressCount seconds.
     */
    private int pressCount = 0;
    private int stepSeconds = 10;
    /**
     * Player position in milliseconds, taken at the first press of a burst and compared against
     * the total rewound.
     */
    private long lastTime = 0L;
    private View contentView;
    private boolean firstRewind = true;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startFadeOut();
        }
    };
    /**
     * True from a rewind() call until a fade-out starts.
     */
    private boolean rewinding;

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void startFadeOut() {
        fadeAnimator = ObjectAnimator.ofFloat(frameLeft, "alpha", 1.0F, 0.0F);
        fadeAnimator.setDuration(250);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The flag drops when the fade starts, not when it ends, so isRewinding turns
                // false while the view is still fading.
                rewinding = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (rewindAnimation != null) {
                    rewindAnimation.stop();
                }
                dismiss();
            }
        });
        fadeAnimator.start();
    }

    public boolean rewind() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            // Removing the listeners first stops the cancelled animator's end callback from
            // dismissing the overlay in the middle of a burst.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        onPrepare();
        rewinding = true;
        // A cancelled fade can leave the frame partly transparent, so alpha is set back to fully
        // opaque.
        frameLeft.setAlpha(1.0F);
        if (firstRewind) {
            firstRewind = false;
            lastTime = PlayerController.getInstance().getPosition();
        } else {
            if (hideRunnable != null) {
                contentView.removeCallbacks(hideRunnable);
            }
        }
        pressCount++;
        boolean result;
        String str;
        // Example with a 10 s step and lastTime 25000: press 1 shows 10 s, press 2 shows 20 s, and
        // press 3 reaches -5000, so it shows the full 25 s, toasts and returns false.
        if (lastTime - stepSeconds * pressCount * 1000 <= 0L) {
            result = false;
            str = "[-" + TimeFormatter.formatDuration(lastTime) + "]";
            ToastUtil.show(activity, R.string.video_play_rewind_start);
        } else {
            result = true;
            str = "[-" + TimeFormatter.formatDuration(stepSeconds * pressCount * 1000) + "]";
        }
        timeText.setText(str);
        if (rewindAnimation != null) {
            rewindAnimation.start();
        }
        DelayedTaskRunner.runDelayed("RewindOverlay", hideRunnable, 600L);
        return result;
    }

    public boolean isRewinding() {
        return rewinding;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected View createView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_rewind, null);
        timeText = (TextView) contentView.findViewById(R.id.rewind_time_text);
        rewindImage = (ImageView) contentView.findViewById(R.id.rewind_image);
        ovalOverlay = (OvalOverlayLeftView) contentView.findViewById(R.id.oval_over_view);
        rewindAnimation = (AnimationDrawable) rewindImage.getBackground();
        frameLeft = contentView.findViewById(R.id.frame_left_overview);
        // The step is read when the view is created, not on each press.
        stepSeconds = activity.getResources().getIntArray(R.array.fast_time)[VideoPreferences.getInstance().getFastForwardTime()];
        return contentView;
    }

    @Override
    public void dismiss() {
        // Clearing the counters makes the next rewind() start a new burst from the current
        // position.
        pressCount = 0;
        lastTime = 0L;
        firstRewind = true;
        super.dismiss();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean isDismissible() {
        return false;
    }
}
