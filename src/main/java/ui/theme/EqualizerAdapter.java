/*
 * Shows one seek bar per equalizer band in a RecyclerView, five rows by default, each set to the
 * band's current level from AudioBoostController. Partial rebinds use two string payloads:
 * "updateState" only toggles the enabled look, while "updateAnimation" does a full rebind so that
 * rows whose flag is set animate to their level once. The flag array has ten slots, so band
 * positions must stay below ten.
 */
package ui.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.mine.videoplayer.R;

import audio.AudioBoostController;
import audio.EqualizerPresets;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.SelectorUtil;

import java.util.Arrays;
import java.util.List;

public class EqualizerAdapter extends RecyclerView.Adapter  {
    private final LayoutInflater inflater;
    /**
     * One flag per band position; true means the next bind animates the seek bar and then clears
     * the flag.
     */
    private final boolean[] animated = new boolean[10];
    private int itemCount = 5;
    private boolean enabled;
    /**
     * Read only when a holder is created, so setListener must be called before rows are first
     * created for them to get it.
     */
    private SeekBar2.OnSeekBarChangeListener listener;
    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        Arrays.fill(animated, true);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
        notifyDataSetChanged();
    }

    public void setEnabledState(boolean value) {
        enabled = value;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setListener(SeekBar2.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets every flag and rebinds all rows, so each one animates to its level again.
     */
    public void resetAnimation() {
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EqualizerHolder)holder).bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EqualizerHolder(inflater.inflate(R.layout.include_equalizer_seekbar_outside_video, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is checked; any other payload, or an empty list, falls through to
        // a full bind.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if ("updateAnimation".equals(payload)) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(payload)) {
                ((EqualizerHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    private class EqualizerHolder extends RecyclerView.ViewHolder {
        private SeekBar2 seekBar;
        private TextView label;
        public EqualizerHolder(View view) {
            super(view);
            seekBar = view.findViewById(R.id.equalizer_item_seek);
            seekBar.setClickDirectly(false);
            label = view.findViewById(R.id.equalizer_item_text);
            seekBar.setOnSeekBarChangeListener(listener);
            seekBar.setRange(-15, 15);
            int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            int fallbackColor = -9474193;
            seekBar.setThumbOverlayColor(SelectorUtil.orDefault(accentColor, fallbackColor));
            // The background layer uses the fixed track colour. The progress layer is a state
            // list: the pressed state shows the fallback colour and the enabled state shows the
            // theme accent.
            seekBar.setProgressDrawable(createProgressDrawable(1308622847, accentColor, fallbackColor, 50));
        }

        private Drawable createProgressDrawable(int trackColor, int startColor, int endColor, int alpha) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(SelectorUtil.STATE_PRESSED, ColorUtil.createRoundRect(alpha, endColor));
            stateListDrawable.addState(SelectorUtil.STATE_ENABLED, ColorUtil.createRoundRect(alpha, startColor));
            // These ids let the seek bar find its background and progress layers by the standard
            // Android ids.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { ColorUtil.createRoundRect(alpha, trackColor), stateListDrawable });
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            return layerDrawable;
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        public void bind() {
            // The adapter position serves as the band index for the equalizer level, the animation
            // flag, the view tag and the label.
            int index = getAdapterPosition();
            // Progress is the band level's fraction times getMax(); for example, 0.5 with a max of
            // 100 gives 50, and the cast truncates toward zero.
            int progress = (int) (EqualizerPresets.toFraction(AudioBoostController.getInstance().getEqualizer().getBandLevel(index)) * seekBar.getMax());
            if (animated[index]) {
                seekBar.setProgressAnimated(progress, true);
                animated[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            seekBar.setTag(R.id.seek_bar_index, index);
            label.setText(EqualizerPresets.getBandLabel(index));
            updateEnabled();
        }
    }
}
