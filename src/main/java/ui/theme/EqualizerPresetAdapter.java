package ui.theme;

import android.view.LayoutInflater;

import com.prisario.mediaplayer.view.commen.SeekBar2;

import java.util.List;

/**
 * The band sliders of the music equalizer screens: one slider per band frequency, reading and
 * reporting band levels like EqualizerAdapter.
 */
public class EqualizerPresetAdapter extends EqualizerAdapter {

    public EqualizerPresetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /** One slider per band frequency of the list. */
    public void setBands(List<Integer> bandFrequencies) {
        setItemCount(bandFrequencies == null ? 0 : bandFrequencies.size());
    }

    /** Receives the slider changes; each slider carries its band index under R.id.seek_bar_index. */
    public void setOnSeekBarChangeListener(SeekBar2.OnSeekBarChangeListener listener) {
        setListener(listener);
    }

    /** Moves every slider to the level of its band in the effect now in use. */
    public void refreshValues() {
        resetAnimation();
    }
}
