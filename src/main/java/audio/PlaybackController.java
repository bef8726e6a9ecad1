/*
 * Keeps one shared Visualizer in step with the playing, page, album-effect and permission flags,
 * the listener list and the boost controller's audio session. Each setter and each listener change
 * updates its flag and then calls update under the class lock. The capture listener turns each
 * waveform capture into floats and keeps the latest one. Each FFT capture is turned into
 * magnitudes and posted to the main thread together with that waveform. Listeners are copied under
 * the lock before each callback, so a listener may add or remove itself while being called.
 */
package audio;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the audio visualizer that feeds the album effect of the music play page. It captures
 * only while music plays, the play page and its album effect are visible, the record permission
 * (which the platform visualizer needs) is granted and a listener is registered. Listeners get the
 * FFT magnitudes and the waveform on the main thread.
 */
public final class PlaybackController {
    private static final String TAG = "PlaybackController";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<PlaybackListener> LISTENERS = new ArrayList<>();

    private static boolean playing;
    private static boolean playPageVisible;
    private static boolean albumEffectVisible;
    private static boolean recordPermissionGranted;
    private static Visualizer visualizer;
    /**
     * -1 means nothing is captured; update compares it with the current session id to see whether
     * the session changed.
     */
    private static int visualizerSession = -1;

    /** Receives visualizer frames and the capture switching on or off. */
    public interface PlaybackListener {
        /** FFT magnitudes (0..1 per frequency bin) and the waveform (-1..1 per sample). */
        void onVisualizerData(float[] magnitudes, float[] waveform);

        void onEffectToggled(boolean enable);
    }

    private PlaybackController() {
    }

    public static synchronized void setPlaying(boolean isPlaying) {
        playing = isPlaying;
        update();
    }

    public static synchronized void setPlayPageVisible(boolean visible) {
        playPageVisible = visible;
        update();
    }

    public static synchronized void setAlbumEffectVisible(boolean visible) {
        albumEffectVisible = visible;
        update();
    }

    public static synchronized void setRecordPermissionGranted(boolean granted) {
        recordPermissionGranted = granted;
        update();
    }

    public static synchronized void addListener(PlaybackListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
        update();
    }

    public static synchronized void removeListener(PlaybackListener listener) {
        LISTENERS.remove(listener);
        update();
    }

    public static synchronized boolean isCapturing() {
        return visualizer != null;
    }

    /** Starts or stops the capture to match the conditions. */
    private static void update() {
        boolean wanted = playing && playPageVisible && albumEffectVisible && recordPermissionGranted
                && !LISTENERS.isEmpty();
        // A session id of 0 or less counts as no usable session, so the else branch stops a
        // running capture even when every flag is set.
        int session = AudioBoostController.getInstance().getAudioSessionId();
        if (wanted && session > 0) {
            // Already capturing the same session, so nothing is done. A different session id
            // releases the old visualizer before a new one is bound.
            if (visualizer != null && visualizerSession == session) {
                return;
            }
            stopCapture();
            startCapture(session);
        } else if (visualizer != null) {
            stopCapture();
        }
    }

    private static void startCapture(int session) {
        try {
            Visualizer created = new Visualizer(session);
            int[] range = Visualizer.getCaptureSizeRange();
            // Asks for 256 bytes, clamped to the platform's range; for a range of 128..1024 the
            // size is 256.
            created.setCaptureSize(Math.min(range[1], Math.max(range[0], 256)));
            // The rate is in millihertz, so at most 20 captures per second or the platform maximum
            // if that is lower; both the waveform and the FFT callbacks are enabled.
            created.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                private float[] lastWaveform = new float[0];

                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    float[] samples = new float[waveform.length];
                    for (int i = 0; i < waveform.length; i++) {
                        // Waveform bytes are unsigned 8-bit values centred on 128: 0 maps to -1,
                        // 128 to 0 and 255 to about 0.99.
                        samples[i] = ((waveform[i] & 0xFF) - 128) / 128f;
                    }
                    lastWaveform = samples;
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    final float[] magnitudes = toMagnitudes(fft);
                    // This is the latest waveform seen, which is an empty array until the first
                    // waveform capture arrives.
                    final float[] waveform = lastWaveform;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(magnitudes, waveform);
                        }
                    });
                }
            }, Math.min(Visualizer.getMaxCaptureRate(), 20000), true, true);
            created.setEnabled(true);
            visualizer = created;
            visualizerSession = session;
            notifyToggled(true);
        } catch (Throwable t) {
            Log.w(TAG, "visualizer unavailable", t);
            visualizer = null;
            visualizerSession = -1;
        }
    }

    private static void stopCapture() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Throwable ignored) {
                // released with its session
            }
            // The state is cleared and listeners are told even if disabling or releasing the
            // visualizer threw.
            visualizer = null;
            visualizerSession = -1;
            notifyToggled(false);
        }
    }

    /** FFT bytes (real, imaginary pairs after the DC and Nyquist values) to magnitudes 0..1. */
    static float[] toMagnitudes(byte[] fft) {
        // Two bytes make one bin: 256 bytes give 128 bins. The Nyquist value at index 1 is not
        // used.
        int bins = fft.length / 2;
        float[] magnitudes = new float[bins];
        if (bins == 0) {
            return magnitudes;
        }
        // Bin 0 holds only the DC real part, so a value of -128 gives 1.
        magnitudes[0] = Math.abs(fft[0]) / 128f;
        for (int i = 1; i < bins; i++) {
            float re = fft[2 * i];
            float im = fft[2 * i + 1];
            // For example, re 3 and im 4 give 5/128, about 0.039. The larger corners, up to about
            // 181/128, are clamped to 1.
            magnitudes[i] = Math.min(1f, (float) Math.hypot(re, im) / 128f);
        }
        return magnitudes;
    }

    private static void dispatch(float[] magnitudes, float[] waveform) {
        List<PlaybackListener> copy;
        synchronized (PlaybackController.class) {
            copy = new ArrayList<>(LISTENERS);
        }
        for (PlaybackListener listener : copy) {
            listener.onVisualizerData(magnitudes, waveform);
        }
    }

    private static void notifyToggled(final boolean enabled) {
        // This is posted so that onEffectToggled also reaches listeners on the main thread,
        // whichever thread called the setter.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<PlaybackListener> copy;
                synchronized (PlaybackController.class) {
                    copy = new ArrayList<>(LISTENERS);
                }
                for (PlaybackListener listener : copy) {
                    listener.onEffectToggled(enabled);
                }
            }
        });
    }
}
