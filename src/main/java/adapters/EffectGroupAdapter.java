/*
 * Drives the equalizer grid from the shared AudioBoostController singleton: rows read its state
 * when bound and write back to it on user input. Adapter position 0 is a header built in code with
 * an on/off switch and a bass seek bar. Any position p above 0 shows effects[p - 1], so the count
 * is one more than the number of effects. Controller changes are not observed here, so the owner
 * calls refresh to rebind rows after the effect in use or the switch changes.
 */
package adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import audio.AudioBoostController;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

/**
 * Grid of the effect group screen. Row 0 spans the grid: the sound effect switch and the bass
 * strength; every other cell is one equalizer effect, the one in use outlined in the accent
 * colour. Tapping a cell makes its effect the one in use and turns the effects on.
 */
public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EFFECT = 1;

    private final LayoutInflater inflater;
    /**
     * Kept by reference; changes to the list show after refresh.
     */
    private final List<Effect> effects;

    public EffectGroupAdapter(LayoutInflater inflater, List<Effect> effects) {
        this.inflater = inflater;
        this.effects = effects;
    }

    /** Redraws every row (the effect in use or the switch changed). */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; with no effects only the header is shown.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_EFFECT;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.625, dp(1.5f) is 3.94 + 0.5, giving 4 px.
        return (int) (value * inflater.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            LinearLayout header = new LinearLayout(inflater.getContext());
            header.setOrientation(LinearLayout.VERTICAL);
            header.setPadding(dp(16), dp(8), dp(16), dp(8));
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Switch enable = new Switch(inflater.getContext());
            enable.setText(R.string.equalizer_sound_effect);
            enable.setTextColor(Color.WHITE);
            header.addView(enable);
            SeekBar bass = new SeekBar(inflater.getContext());
            // The bass strength, a fraction from 0 to 1, is mapped onto 0 to 1000, so 0.25 shows
            // as progress 250.
            bass.setMax(1000);
            header.addView(bass);
            return new HeaderHolder(header, enable, bass);
        }
        TextView cell = new TextView(inflater.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Keeps cells at least 72 dp high so that short names still give taps a target of even
        // size.
        cell.setMinHeight(dp(72));
        cell.setPadding(dp(8), dp(8), dp(8), dp(8));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cell.setLayoutParams(params);
        return new EffectHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else {
            ((EffectHolder) holder).bind(position - 1);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        private final Switch enable;
        private final SeekBar bass;
        /**
         * True while bind copies controller state into the widgets, so the switch listener does
         * not write that state back.
         */
        private boolean binding;

        HeaderHolder(View view, Switch enable, SeekBar bass) {
            super(view);
            this.enable = enable;
            this.bass = bass;
            enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // setChecked in bind fires this listener too; the flag tells that call apart
                    // from a user toggle.
                    if (!binding) {
                        AudioBoostController.getInstance().setEqualizerEnabled(checked, true);
                    }
                }
            });
            bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user are sent on; setProgress in bind reports fromUser as
                    // false.
                    if (fromUser) {
                        // Progress 500 of a maximum of 1000 sends a strength of 0.5.
                        AudioBoostController.getInstance().setBassStrength(progress / (float) seekBar.getMax(), true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        void bind() {
            binding = true;
            AudioBoostController controller = AudioBoostController.getInstance();
            enable.setChecked(controller.isEqualizerEnabled());
            // Inverse of the listener's mapping: a strength of 0.333 becomes progress 333.
            bass.setProgress(Math.round(controller.getBassStrength() * bass.getMax()));
            // The slider accepts input only while the effects are on.
            bass.setEnabled(controller.isEqualizerEnabled());
            binding = false;
        }
    }

    private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView cell;

        EffectHolder(TextView cell) {
            super(cell);
            this.cell = cell;
            cell.setOnClickListener(this);
        }

        void bind(int index) {
            AudioBoostController controller = AudioBoostController.getInstance();
            // An effect counts as in use only while the effects are on, so turning them off
            // removes the outline from every cell.
            boolean selected = controller.isEqualizerEnabled()
                    && index == controller.getEqualizer().getPresetIndex();
            cell.setText(effects.get(index).getName());
            int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            // A new drawable is made per bind because the stroke depends on the selection, and a
            // shared drawable would carry it to other cells.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(10));
            background.setColor(0x1AFFFFFF);
            if (selected) {
                background.setStroke(dp(1.5f), accent);
            }
            cell.setBackground(background);
            cell.setTextColor(selected ? accent : 0xB3FFFFFF);
        }

        @Override
        public void onClick(View v) {
            // Minus one for the header; NO_POSITION gives -2 and the header would give -1, and
            // both are rejected below.
            int index = getAdapterPosition() - 1;
            if (index < 0 || index >= effects.size()) {
                return;
            }
            AudioBoostController controller = AudioBoostController.getInstance();
            // Turned on before the selection so that, on the next bind, the chosen cell meets the
            // enabled condition and is outlined.
            if (!controller.isEqualizerEnabled()) {
                controller.setEqualizerEnabled(true, true);
            }
            controller.getEqualizer().selectEffect(index);
        }
    }
}
