package effect;

import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Sent through the custom-event path when the current sound effect changes.
 */
public class EffectChangedEvent {

    private final Effect effect;

    public EffectChangedEvent(Effect effect) {
        this.effect = effect;
    }

    /** The effect now in use. */
    public Effect getEffect() {
        return effect;
    }
}
