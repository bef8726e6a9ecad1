package app.video.panel;

/**
 * Shared types of the video player's audio effect controls.
 */
public final class AudioEffectPanel {

    private AudioEffectPanel() {
    }

    /** Told when a reverb preset is picked. */
    public interface OnReverbSelectListener {

        /** @param index the index of the picked preset in R.array.equalizer_free_verb */
        void onReverbSelected(int index);
    }
}
