/*
 * Keeps one lazily created instance, whose constructor restores the saved enabled flag and,
 * through setEnabled, registers for accelerometer readings. onSensorChanged turns each reading
 * into a magnitude in g and compares it with a threshold taken from the current shake level. It
 * also drops shakes less than a second after the last accepted one. A shake that gets through
 * skips to the next song only when the audio player is active and playing.
 */
package player;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.player.AudioController;
import app.player.common.AppSettings;

import com.prisario.mediaplayer.entity.MediaItem;

import player2.PlayerManager;

import util.AppContext;

/**
 * Shake to change song: while enabled, a shake of the phone skips to the next song when music is
 * playing. The needed force follows the shake level setting (0..1, higher is more sensitive).
 */
public final class ShakeController implements SensorEventListener {
    private static final long MIN_INTERVAL_MS = 1000;
    private static volatile ShakeController instance;

    private final SensorManager sensorManager;
    private final SharedPreferences prefs;
    private boolean enabled;
    /**
     * Tracks actual registration: registerListener can return false, leaving enabled true with
     * nothing registered.
     */
    private boolean registered;
    private long lastShake;

    private ShakeController() {
        Context context = AppContext.getInstance().getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        prefs = context.getSharedPreferences("shake_controller", Context.MODE_PRIVATE);
        setEnabled(prefs.getBoolean("enabled", false));
    }

    public static ShakeController getInstance() {
        if (instance == null) {
            synchronized (ShakeController.class) {
                if (instance == null) {
                    instance = new ShakeController();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Starts or stops listening to the accelerometer; the choice is kept. */
    public synchronized void setEnabled(boolean enable) {
        enabled = enable;
        prefs.edit().putBoolean("enabled", enable).apply();
        // Without an accelerometer the choice is still saved, but no listener is registered.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enable && !registered && accelerometer != null) {
            registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else if (!enable && registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    /** The acceleration (in g) a shake must exceed: 3.5 g at level 0 down to 1.5 g at level 1. */
    static float threshold(float level) {
        // Level 0.5 gives 3.5 - 1.0 = 2.5 g; a level of 2 is clamped to 1, giving 1.5 g.
        return 3.5f - 2.0f * Math.max(0f, Math.min(1f, level));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // The magnitude includes gravity, so a phone at rest reads about 1 g and even the lowest
        // threshold of 1.5 g needs real movement.
        double force = Math.sqrt(x * x + y * y + z * z);
        if (force < threshold(AppSettings.getInstance().getShakeLevel())) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not jump with clock changes; lastShake starts at 0, so in practice
        // the first shake passes.
        if (now - lastShake < MIN_INTERVAL_MS) {
            return;
        }
        // Set before the player check, so a shake while nothing plays still starts the one-second
        // gap.
        lastShake = now;
        if (PlayerManager.getInstance().getPlayerType() == MediaItem.TYPE_AUDIO && AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
