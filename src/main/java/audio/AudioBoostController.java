/*
 * A single instance owns the audio effects attached to one audio session and the stored settings
 * that drive them. The constructor loads every setting from the preferences, and each setter
 * clamps its value, optionally saves it, then pushes it to the live effect. When the players
 * report a new session, every effect is rebuilt on it and all stored settings are applied again.
 * The equalizer curve is sampled at each band the device offers. Channel volumes are not an
 * effect: they go to the player manager, outside this object's lock.
 */
package audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import app.bus.EventBus;
import app.player.AudioController;
import app.player.PlaybackManager;

import com.prisario.mediaplayer.equalizer.Effect;

import effect.EffectChangedEvent;

import player2.PlayerManager;

import util.AppContext;

/**
 * The audio effect chain of the players' shared audio session: equalizer, bass boost,
 * virtualizer and reverb (switched together by the equalizer switch), the volume boost, and the
 * left/right channel volumes used for balance and mute. Settings are kept in the preferences and
 * applied again whenever the players move to another audio session. Strengths, boost and channel
 * volumes are fractions 0..1.
 */
public class AudioBoostController {
    private static final String TAG = "AudioBoostController";
    /** Loudness gain in millibel at full volume boost. */
    private static final int MAX_BOOST_MB = 1500;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AudioBoostController instance;

    private final SharedPreferences prefs;
    /**
     * Created lazily by getEqualizer.
     */
    private EqualizerState equalizer;
    /**
     * Stays -1 until setAudioSessionId accepts a positive id, and serves as its guard against
     * rebuilding for the same session.
     */
    private int audioSessionId = -1;
    /**
     * Each effect is null before any session is attached, or when the device refused to create
     * that type; every apply method skips a null effect.
     */
    private Equalizer equalizerEffect;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * These settings mirror the preferences and persist without a session, so they are ready to be
     * applied when one is attached.
     */
    private boolean equalizerEnabled;
    private float bassStrength;
    private float virtualizerStrength;
    private int reverbIndex;
    private boolean volumeBoostEnabled;
    private float volumeBoost;
    private boolean balanceEnabled;
    private float leftVolume;
    private float rightVolume;

    /**
     * Defaults when nothing is stored: every switch off, strengths, reverb and boost at zero, and
     * both channels at full volume.
     */
    private AudioBoostController() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("audio_effects", Context.MODE_PRIVATE);
        equalizerEnabled = prefs.getBoolean("equalizer_enabled", false);
        bassStrength = prefs.getFloat("bass_strength", 0f);
        virtualizerStrength = prefs.getFloat("virtualizer_strength", 0f);
        reverbIndex = prefs.getInt("reverb_index", 0);
        volumeBoostEnabled = prefs.getBoolean("volume_boost_enabled", false);
        volumeBoost = prefs.getFloat("volume_boost", 0f);
        balanceEnabled = prefs.getBoolean("balance_enabled", false);
        leftVolume = prefs.getFloat("left_volume", 1f);
        rightVolume = prefs.getFloat("right_volume", 1f);
    }

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads from both constructing it.
     */
    public static AudioBoostController getInstance() {
        if (instance == null) {
            synchronized (AudioBoostController.class) {
                if (instance == null) {
                    instance = new AudioBoostController();
                }
            }
        }
        return instance;
    }

    /** The equalizer effects and the one in use (created on first use). */
    public synchronized EqualizerState getEqualizer() {
        if (equalizer == null) {
            equalizer = new EqualizerState();
        }
        return equalizer;
    }

    // ---- audio session -------------------------------------------------------------------------

    /** The session the effects are attached to, or -1 before any player opened one. */
    public synchronized int getAudioSessionId() {
        return audioSessionId;
    }

    /** Moves the effect chain to the session and applies every setting to it. */
    public synchronized void setAudioSessionId(int sessionId) {
        // Ids of zero or below are ignored, as is a repeated id, so the players can report their
        // session freely without the chain being torn down and rebuilt.
        if (sessionId == audioSessionId || sessionId <= 0) {
            return;
        }
        // The old session's effects are released before new ones are made, so no effect is left
        // attached to the previous session.
        releaseEffects();
        audioSessionId = sessionId;
        try {
            // Each effect is created in its own try, so one type the device lacks leaves the
            // others working; a failed one stays null.
            equalizerEffect = new Equalizer(0, sessionId);
        } catch (Throwable t) {
            Log.w(TAG, "no equalizer", t);
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (Throwable t) {
            Log.w(TAG, "no bass boost", t);
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (Throwable t) {
            Log.w(TAG, "no virtualizer", t);
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (Throwable t) {
            Log.w(TAG, "no reverb", t);
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
        } catch (Throwable t) {
            Log.w(TAG, "no loudness enhancer", t);
        }
        // With the effects new, each stored setting is pushed to them here; without this the new
        // session would play with the device defaults.
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverb();
        applyBoost();
    }

    private void releaseEffects() {
        // Every non-null effect is released, and a failure on one does not stop the rest.
        AudioEffect[] all = {equalizerEffect, bassBoost, virtualizer, presetReverb, loudnessEnhancer};
        for (AudioEffect effect : all) {
            if (effect != null) {
                try {
                    effect.release();
                } catch (Throwable ignored) {
                    // already released with its session
                }
            }
        }
        // Nulling the fields makes the apply methods do nothing until the next session is
        // attached.
        equalizerEffect = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
        loudnessEnhancer = null;
    }

    /**
     * Passing save as false changes the live value without writing the preferences.
     */
    private void saveBoolean(String key, boolean value, boolean save) {
        if (save) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private void saveFloat(String key, float value, boolean save) {
        if (save) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    /**
     * Clamps into 0..1, so 1.3 becomes 1 and -0.2 becomes 0.
     */
    private static float fraction(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    // ---- equalizer -----------------------------------------------------------------------------

    public synchronized boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    /** Turns the equalizer, bass boost, virtualizer and reverb on or off together. */
    public void setEqualizerEnabled(boolean enabled, boolean save) {
        // The state changes and effect updates happen under the lock, while the change event is
        // sent after the lock is released.
        synchronized (this) {
            equalizerEnabled = enabled;
            saveBoolean("equalizer_enabled", enabled, save);
            applyEqualizer();
            applyBass();
            applyVirtualizer();
            applyReverb();
        }
        onEqualizerChanged(new EqualizerState.ChangeEvent(false, true, false, false));
    }

    /** Sets the device equalizer's bands from the curve of the effect in use. */
    public synchronized void applyEqualizer() {
        Equalizer effect = equalizerEffect;
        if (effect == null) {
            return;
        }
        try {
            // The curve gives one level per point, and getFrequencies supplies a frequency for
            // each of those points.
            float[] levels = getEqualizer().getLevels();
            int[] frequencies = EqualizerPresets.getFrequencies(levels.length);
            short[] range = effect.getBandLevelRange();
            short bands = effect.getNumberOfBands();
            for (short band = 0; band < bands; band++) {
                // getCenterFreq reports milliHertz, so a band centred at 60000 becomes 60 Hz.
                double hz = effect.getCenterFreq(band) / 1000.0;
                // The curve's level at that frequency is scaled by 100 into millibel, so 3.5
                // becomes 350, then clamped to the device range; with a range of -1500..1500, a
                // level of 1800 ends up as 1500.
                int millibel = Math.round(EqualizerPresets.levelAt(levels, frequencies, hz) * 100);
                millibel = Math.max(range[0], Math.min(range[1], millibel));
                effect.setBandLevel(band, (short) millibel);
            }
            // The switch is applied after the bands, so turning the effect on never plays the old
            // curve.
            effect.setEnabled(equalizerEnabled);
        } catch (Throwable t) {
            Log.w(TAG, "equalizer not applied", t);
        }
    }

    /**
     * Applies an equalizer change, posts it on the bus, and tells the effect screens which effect
     * is now in use.
     */
    void onEqualizerChanged(EqualizerState.ChangeEvent event) {
        // The bands are reapplied before the event is posted. The effect screens and the groups
        // are notified only when the preset or the on/off state changed, not for every level
        // change.
        applyEqualizer();
        EventBus.getInstance().post(event);
        if (event.isPresetChanged() || event.isEnabledChanged()) {
            AudioController.getInstance().postCustomEvent(new EffectChangedEvent(getCurrentEffect()));
            PlaybackManager.getInstance().notifyGroupsChanged();
        }
    }

    /** The equalizer effect in use, or an effect with index -1 while the equalizer is off. */
    public Effect getCurrentEffect() {
        // While the equalizer is off, a placeholder is built: an empty name, index -1 and all-zero
        // levels with the same length as the current curve.
        if (isEqualizerEnabled()) {
            return getEqualizer().getCurrent();
        }
        Effect none = new Effect();
        none.setName("");
        none.setIndex(-1);
        none.setLevels(new float[getEqualizer().getLevels().length]);
        return none;
    }

    // ---- bass, virtualizer, reverb -------------------------------------------------------------

    public synchronized float getBassStrength() {
        return bassStrength;
    }

    public synchronized void setBassStrength(float strength, boolean save) {
        // The strength is clamped, saved if asked, then applied.
        bassStrength = fraction(strength);
        saveFloat("bass_strength", bassStrength, save);
        applyBass();
    }

    private void applyBass() {
        if (bassBoost == null) {
            return;
        }
        try {
            if (bassBoost.getStrengthSupported()) {
                // The 0..1 strength is scaled to BassBoost's 0..1000 range, so 0.42 becomes 420;
                // it is set only where the device supports strength, though the on/off state is
                // set either way.
                bassBoost.setStrength((short) Math.round(bassStrength * 1000));
            }
            // Bass boost is on only when the equalizer switch is on and the strength is above
            // zero.
            bassBoost.setEnabled(equalizerEnabled && bassStrength > 0);
        } catch (Throwable t) {
            Log.w(TAG, "bass boost not applied", t);
        }
    }

    public synchronized float getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public synchronized void setVirtualizerStrength(float strength, boolean save) {
        virtualizerStrength = fraction(strength);
        saveFloat("virtualizer_strength", virtualizerStrength, save);
        applyVirtualizer();
    }

    private void applyVirtualizer() {
        if (virtualizer == null) {
            return;
        }
        try {
            if (virtualizer.getStrengthSupported()) {
                // Scaled like bass, so 0.5 becomes 500, and set only where the device supports
                // strength.
                virtualizer.setStrength((short) Math.round(virtualizerStrength * 1000));
            }
            virtualizer.setEnabled(equalizerEnabled && virtualizerStrength > 0);
        } catch (Throwable t) {
            Log.w(TAG, "virtualizer not applied", t);
        }
    }

    /** Index into R.array.equalizer_free_verb; 0 is no reverb, 1..6 the PresetReverb presets. */
    public synchronized int getReverbIndex() {
        return reverbIndex;
    }

    public synchronized void setReverb(int index, boolean save) {
        // The index is clamped to 0..PRESET_PLATE and used directly as the preset number, so 9
        // becomes PRESET_PLATE and 0 means PRESET_NONE.
        reverbIndex = Math.max(0, Math.min(PresetReverb.PRESET_PLATE, index));
        if (save) {
            prefs.edit().putInt("reverb_index", reverbIndex).apply();
        }
        applyReverb();
    }

    private void applyReverb() {
        if (presetReverb == null) {
            return;
        }
        try {
            presetReverb.setPreset((short) reverbIndex);
            // Reverb stays off at index 0 or while the equalizer switch is off, even though the
            // preset is still set.
            presetReverb.setEnabled(equalizerEnabled && reverbIndex > 0);
        } catch (Throwable t) {
            Log.w(TAG, "reverb not applied", t);
        }
    }

    // ---- volume boost --------------------------------------------------------------------------

    public synchronized boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public synchronized void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        saveBoolean("volume_boost_enabled", enabled, save);
        applyBoost();
    }

    /** Extra loudness above the system volume, 0..1 (1 is +15 dB). */
    public synchronized float getVolumeBoost() {
        return volumeBoost;
    }

    public synchronized void setVolumeBoost(float boost, boolean save) {
        volumeBoost = fraction(boost);
        saveFloat("volume_boost", volumeBoost, save);
        applyBoost();
    }

    private void applyBoost() {
        if (loudnessEnhancer == null) {
            return;
        }
        try {
            // The boost is scaled to millibel, so 0.5 gives 750 and 1 gives the full 1500.
            loudnessEnhancer.setTargetGain(Math.round(volumeBoost * MAX_BOOST_MB));
            // The enhancer is on only with the boost switch on and a boost above zero.
            loudnessEnhancer.setEnabled(volumeBoostEnabled && volumeBoost > 0);
        } catch (Throwable t) {
            Log.w(TAG, "boost not applied", t);
        }
    }

    /** The loudness stage is paused while the player changes its volume, which avoids a jump. */
    public synchronized void onVolumeChangeStart() {
        // The enhancer is disabled only when the boost is on; onVolumeChangeEnd turns it back on
        // through applyBoost.
        if (loudnessEnhancer != null && volumeBoostEnabled) {
            try {
                loudnessEnhancer.setEnabled(false);
            } catch (Throwable ignored) {
                // nothing to pause
            }
        }
    }

    public synchronized void onVolumeChangeEnd() {
        applyBoost();
    }

    // ---- balance and mute ----------------------------------------------------------------------

    public synchronized boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    /** Turns the left/right balance on or off and gives the player its new channel volumes. */
    public void setBalanceEnabled(boolean enabled, boolean save) {
        // applyVolumes is called after the lock is released, because it calls into the player
        // manager.
        synchronized (this) {
            balanceEnabled = enabled;
            saveBoolean("balance_enabled", enabled, save);
        }
        applyVolumes();
    }

    /** Whether the stored channel volumes are in effect: balance on, or muted. */
    public synchronized boolean isEnabled() {
        // Muted counts as well, so both channels at zero stay in effect even with balance off.
        return balanceEnabled || isMuted();
    }

    public synchronized boolean isMuted() {
        // Muted means both channels are at zero; one silent channel alone is balance, not mute.
        return leftVolume <= 0f && rightVolume <= 0f;
    }

    public synchronized float getLeftVolume() {
        return leftVolume;
    }

    public synchronized float getRightVolume() {
        return rightVolume;
    }

    /** Stores the left channel volume; apply also hands the channel volumes to the player. */
    public void setLeftVolume(float volume, boolean apply) {
        synchronized (this) {
            leftVolume = fraction(volume);
            // Unlike the other setters, the channel volume is always saved, and apply only
            // controls whether the player gets it now.
            prefs.edit().putFloat("left_volume", leftVolume).apply();
        }
        if (apply) {
            applyVolumes();
        }
    }

    public void setRightVolume(float volume, boolean apply) {
        synchronized (this) {
            rightVolume = fraction(volume);
            prefs.edit().putFloat("right_volume", rightVolume).apply();
        }
        if (apply) {
            applyVolumes();
        }
    }

    /**
     * The volumes are read under the lock and handed to the player after it, so the player is
     * never called while this monitor is held. With balance off, left 0.3 and right 1 give 1 and
     * 1, while both at 0 count as muted and give 0 and 0.
     */
    private void applyVolumes() {
        float left;
        float right;
        synchronized (this) {
            boolean custom = isEnabled();
            left = custom ? leftVolume : 1f;
            right = custom ? rightVolume : 1f;
        }
        PlayerManager.getInstance().setVolume(left, right);
    }

    // ---- reset ---------------------------------------------------------------------------------

    /** Flat equalizer, no bass, virtualizer, reverb or boost, balance off and centred. */
    public void resetEffects() {
        // equalizerEnabled is not touched, so the equalizer switch keeps its state through a
        // reset.
        synchronized (this) {
            bassStrength = 0f;
            virtualizerStrength = 0f;
            reverbIndex = 0;
            volumeBoostEnabled = false;
            volumeBoost = 0f;
            balanceEnabled = false;
            leftVolume = 1f;
            rightVolume = 1f;
            // All defaults are written in a single preferences edit.
            prefs.edit().putFloat("bass_strength", 0f).putFloat("virtualizer_strength", 0f)
                    .putInt("reverb_index", 0).putBoolean("volume_boost_enabled", false)
                    .putFloat("volume_boost", 0f).putBoolean("balance_enabled", false)
                    .putFloat("left_volume", 1f).putFloat("right_volume", 1f).apply();
            applyBass();
            applyVirtualizer();
            applyReverb();
            applyBoost();
        }
        // The channel volumes and the equalizer curve are reset after the lock is released, with
        // the flat curve coming from EqualizerState.reset.
        applyVolumes();
        getEqualizer().reset();
    }
}
