package app.player;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts and pauses the music player, optionally with a short volume ramp. The ramp drives the
 * callback's setTempo with a volume factor from 0 to 1; play and pause go to the callback at the
 * start of a fade-in and at the end of a fade-out.
 */
public class FadeController {
    private static final int STEPS = 10;
    private static final long FADE_MILLIS = 600;

    private final Callback callback;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FadeController");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> ramp;
    private boolean fadeEnabled;
    private boolean gaplessPlayback;
    private float level = 1.0f;

    /** The player the controller drives. */
    public interface Callback {
        void play();

        void pause();

        /** Scales the output volume by the factor (0..1) without changing the stored volume. */
        void setTempo(float factor);
    }

    public FadeController(Callback callback) {
        this.callback = callback;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    /** Whether the next item follows without a fade; a changed item then starts at full volume. */
    public void setGaplessPlayback(boolean gapless) {
        gaplessPlayback = gapless;
    }

    private synchronized void cancelRamp() {
        if (ramp != null) {
            ramp.cancel(false);
            ramp = null;
        }
    }

    private void setLevel(float value) {
        level = value;
        callback.setTempo(value);
    }

    /**
     * Starts playback. With fading on, the volume rises from silence; a changed item in gapless
     * mode starts at full volume.
     */
    public void fadeIn(boolean changed) {
        cancelRamp();
        if (!fadeEnabled || (changed && gaplessPlayback)) {
            setLevel(1.0f);
            callback.play();
            return;
        }
        setLevel(0f);
        callback.play();
        startRamp(0f, 1.0f, null);
    }

    /** Pauses playback, after lowering the volume when fading is on. */
    public void fadeOut() {
        cancelRamp();
        if (!fadeEnabled) {
            callback.pause();
            setLevel(1.0f);
            return;
        }
        startRamp(level, 0f, new Runnable() {
            @Override
            public void run() {
                callback.pause();
                setLevel(1.0f);
            }
        });
    }

    public void playDirect() {
        cancelRamp();
        setLevel(1.0f);
        callback.play();
    }

    public void pauseDirect() {
        cancelRamp();
        callback.pause();
        setLevel(1.0f);
    }

    private synchronized void startRamp(final float from, final float to, final Runnable end) {
        final int[] step = {0};
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = ramp = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (FadeController.this) {
                    if (ramp != self[0]) {
                        return;
                    }
                    step[0]++;
                    float value = from + (to - from) * step[0] / STEPS;
                    setLevel(value);
                    if (step[0] >= STEPS) {
                        cancelRamp();
                        if (end != null) {
                            end.run();
                        }
                    }
                }
            }
        }, FADE_MILLIS / STEPS, FADE_MILLIS / STEPS, TimeUnit.MILLISECONDS);
    }
}
