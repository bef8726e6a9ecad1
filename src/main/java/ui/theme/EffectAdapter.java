/*
 * Shows the equalizer's effects as rounded text chips built in code, one per effect of the
 * EqualizerState plus a trailing add chip. Binding reads the selection from the state's preset
 * index and the accent colour from the current theme, so a selection or enabled change rebuilds
 * every chip through notifyDataSetChanged. Taps and long presses go through the holder, which
 * resolves the live adapter position and then either changes the state directly or reports to the
 * Listener.
 */
package ui.theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import audio.EqualizerState;

import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Horizontal row of the equalizer's effects, the one in use highlighted, followed by a "+" chip.
 * A tap makes an effect the one in use, a long press on a user effect asks to edit it, and the
 * "+" chip asks to save the curve in use as a new effect.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    private final LayoutInflater inflater;
    private final EqualizerState equalizer;
    private Listener listener;
    /**
     * Starts true; setEnabledState flips it and rebinds every chip.
     */
    private boolean enabled = true;

    /** Told about edit and add requests. */
    public interface Listener {
        /**
         * Only ever gets a user effect: presets and the effect at index 0 are filtered out before
         * this call.
         */
        void onEditEffect(Effect effect);

        /**
         * Gets equalizer.getCurrent(), the curve now in use, as the base for the new effect.
         */
        void onAddEffect(Effect effect);
    }

    public EffectAdapter(LayoutInflater inflater, EqualizerState equalizer) {
        this.inflater = inflater;
        this.equalizer = equalizer;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Disabled chips are dimmed and ignore taps. */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add chip, so even with no effects one chip is shown.
        return equalizer.getEffectCount() + 1;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView chip = new TextView(inflater.getContext());
        int horizontal = dp(chip, 14);
        int vertical = dp(chip, 6);
        chip.setPadding(horizontal, vertical, horizontal, vertical);
        chip.setGravity(Gravity.CENTER);
        chip.setSingleLine(true);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(chip, 4), dp(chip, 4), dp(chip, 4), dp(chip, 4));
        chip.setLayoutParams(params);
        return new EffectHolder(chip);
    }

    private static int dp(View view, float value) {
        // Rounds by adding 0.5 before truncating, e.g. 14 dp at density 1.5 is 21 + 0.5 = 21.5,
        // giving 21 px.
        return (int) (value * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        holder.bind(position);
    }

    class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView chip;

        EffectHolder(TextView chip) {
            super(chip);
            this.chip = chip;
            chip.setOnClickListener(this);
            chip.setOnLongClickListener(this);
        }

        void bind(int position) {
            // Positions at or past the effect count are the add chip, which is never marked
            // selected.
            boolean add = position >= equalizer.getEffectCount();
            boolean selected = !add && position == equalizer.getPresetIndex();
            chip.setText(add ? "+" : equalizer.getEffect(position).getName());
            int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(chip, 16));
            background.setStroke(dp(chip, 1), selected ? accent : 0x66FFFFFF);
            // Keeps the accent's RGB and swaps its alpha for 0x33, e.g. 0xFF2196F3 becomes
            // 0x332196F3, a faint tint behind the selected chip.
            background.setColor(selected ? (accent & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
            chip.setBackground(background);
            chip.setTextColor(selected ? accent : Color.WHITE);
            // Disabled chips are dimmed to 40% and stop taking touches; the click handlers also
            // check the flag.
            chip.setAlpha(enabled ? 1f : 0.4f);
            chip.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION appears while the row is between data changes and layout, so such taps
            // are dropped.
            if (!enabled || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position >= equalizer.getEffectCount()) {
                if (listener != null) {
                    listener.onAddEffect(equalizer.getCurrent());
                }
            } else {
                equalizer.selectEffect(position);
                // Both the old and the new selected chip change look, so the whole row is rebound.
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (!enabled || position == RecyclerView.NO_POSITION || position >= equalizer.getEffectCount()) {
                return false;
            }
            Effect effect = equalizer.getEffect(position);
            // Returning false leaves the long press unconsumed for presets, the first effect, or
            // when no listener is set.
            if (effect.isPreset() || position == 0 || listener == null) {
                return false;
            }
            listener.onEditEffect(effect);
            return true;
        }
    }
}
