package playback.session;

import android.util.SparseArray;

/**
 * Parameters of the music player's audio processing by id, for the parts of the app that read
 * them back. Parameter 0 is the playback tempo.
 */
public final class AudioEffectManager {
    public static final int PARAM_TEMPO = 0;

    private static volatile AudioEffectManager instance;

    private final SparseArray<Float> parameters = new SparseArray<>();

    private AudioEffectManager() {
    }

    public static AudioEffectManager getInstance() {
        if (instance == null) {
            synchronized (AudioEffectManager.class) {
                if (instance == null) {
                    instance = new AudioEffectManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setParameter(int id, float value) {
        parameters.put(id, value);
    }

    /** The last value set for the id, or the fallback. */
    public synchronized float getParameter(int id, float fallback) {
        Float value = parameters.get(id);
        return value == null ? fallback : value;
    }
}
