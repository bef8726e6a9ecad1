package app.player;

import java.util.Locale;

/**
 * Tempo and pitch of the music player as seek-bar fractions (0..1, 0.5 is normal) and the event
 * that reports a change of either. Speed runs from 0.5x at 0 over 1x at 0.5 to 2x at 1; pitch
 * runs from 12 semitones down to 12 semitones up.
 */
public final class PlayerEvents {
    public static final int KIND_PITCH = 1;
    public static final int KIND_SPEED = 2;
    private static final int PITCH_STEPS = 12;

    private static PlayerEventData last;

    private PlayerEvents() {
    }

    /** Marks the value before the change (the first PlayerEventData argument). */
    public static float current(float value) {
        return value;
    }

    /** Marks the value after the change (the second PlayerEventData argument). */
    public static float target(float value) {
        return value;
    }

    /** The last reported state; before any change, the music player's current speed and pitch. */
    public static synchronized PlayerEventData getLast() {
        if (last == null) {
            AudioController controller = AudioController.getInstance();
            last = new PlayerEventData(speedToProgress(controller.getSpeed()), pitchToProgress(controller.getPitch()));
        }
        return last;
    }

    public static float toSpeed(float progress) {
        float p = clamp(progress);
        return p <= 0.5f ? 0.5f + p : 1.0f + (p - 0.5f) * 2f;
    }

    public static float speedToProgress(float speed) {
        if (speed <= 0) {
            return 0.5f;
        }
        return clamp(speed <= 1.0f ? speed - 0.5f : 0.5f + (speed - 1.0f) / 2f);
    }

    /** Semitones from -12 to 12 for the fraction. */
    public static int toPitchSteps(float progress) {
        return Math.round((clamp(progress) - 0.5f) * 2 * PITCH_STEPS);
    }

    /** The pitch factor for the fraction: 2 raised to semitones / 12. */
    public static float toPitch(float progress) {
        return (float) Math.pow(2, toPitchSteps(progress) / (double) PITCH_STEPS);
    }

    public static float pitchToProgress(float pitch) {
        if (pitch <= 0) {
            return 0.5f;
        }
        double steps = PITCH_STEPS * Math.log(pitch) / Math.log(2);
        return clamp((float) (steps / (2 * PITCH_STEPS) + 0.5));
    }

    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", toSpeed(progress));
    }

    /** Semitones with sign, "0" for the normal pitch. */
    public static String formatPitch(float progress) {
        int steps = toPitchSteps(progress);
        return steps > 0 ? "+" + steps : String.valueOf(steps);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * A change of speed (kind 2) or pitch (kind 1) from previous to value (as factors). The other
     * property keeps the value of the last event. Creating it makes it the last event.
     */
    public static class PlayerEventData {
        private final int kind;
        private final float speedProgress;
        private final float pitchProgress;

        public PlayerEventData(float previous, float value, int kind) {
            this.kind = kind;
            synchronized (PlayerEvents.class) {
                PlayerEventData before = last;
                float speed = before == null ? 0.5f : before.speedProgress;
                float pitch = before == null ? 0.5f : before.pitchProgress;
                if (kind == KIND_SPEED) {
                    speed = speedToProgress(value);
                } else if (kind == KIND_PITCH) {
                    pitch = pitchToProgress(value);
                }
                speedProgress = speed;
                pitchProgress = pitch;
                last = this;
            }
        }

        PlayerEventData(float speedProgress, float pitchProgress) {
            this.kind = KIND_SPEED | KIND_PITCH;
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
        }

        public boolean isSpeedChanged() {
            return (kind & KIND_SPEED) != 0;
        }

        public boolean isPitchChanged() {
            return (kind & KIND_PITCH) != 0;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }
    }
}
