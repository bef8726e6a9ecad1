/*
 * Builds a fixed row of fifteen lyric color presets in a horizontal RecyclerView and applies the
 * chosen one to a LyricView and two seek bars. Each preset derives its two text colors from its
 * two progress values when the list is created. Tapping a row records its position as the selected
 * index, saves it to AppSettings, applies the preset and redraws every row so only that row shows
 * its check mark. restoreSelection goes the other way: it reads the saved index back, applies that
 * preset and scrolls to it.
 */
package rennovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.AppSettings;

import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.mine.videoplayer.R;

import util.ColorUtil;
import graphics.PresetColorDrawable;

import java.util.ArrayList;
import java.util.List;

public class LrcColorPresets {
    private LyricView lyricView;
    private SeekBar strokeSeekBar;
    private SeekBar shadowSeekBar;
    private PresetAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Built once in the constructor and never changed, so a position can serve as a stable item
     * id.
     */
    private List presets;
    /**
     * -1 means nothing is selected; bindItem shows the check mark only on the row whose position
     * equals this value.
     */
    private int selectedIndex = -1;

    public LrcColorPresets(Context context, RecyclerView recyclerView, LyricView lyricView, SeekBar strokeSeekBar, SeekBar shadowSeekBar) {
        this.presets = createPresets();
        this.lyricView = lyricView;
        this.strokeSeekBar = strokeSeekBar;
        this.shadowSeekBar = shadowSeekBar;
        // 0 is the horizontal orientation; the layout is not reversed.
        this.layoutManager = new LinearLayoutManager(context, 0, false);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setHasFixedSize(true);
        this.adapter = new PresetAdapter(LayoutInflater.from(context));
        // Stable ids hold because getItemId returns the position and the preset list never changes
        // after construction.
        this.adapter.setHasStableIds(true);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Arguments are (shadowProgress, strokeProgress), so ColorPreset(19, 28) moves the shadow bar
     * to 19 and the stroke bar to 28.
     */
    private List createPresets() {
        List list = new ArrayList();
        list.add(new ColorPreset(19, 28));
        list.add(new ColorPreset(46, 100));
        list.add(new ColorPreset(52, 10));
        list.add(new ColorPreset(87, 32));
        list.add(new ColorPreset(17, 13));
        list.add(new ColorPreset(33, 4));
        list.add(new ColorPreset(16, 38));
        list.add(new ColorPreset(42, 100));
        list.add(new ColorPreset(70, 100));
        list.add(new ColorPreset(53, 28));
        list.add(new ColorPreset(96, 51));
        list.add(new ColorPreset(32, 37));
        list.add(new ColorPreset(16, 100));
        list.add(new ColorPreset(33, 92));
        list.add(new ColorPreset(84, 12));
        return list;
    }

    /**
     * Each seek bar's thumb takes the color derived from its own progress value: the stroke bar
     * gets the current-line color and the shadow bar gets the normal color.
     */
    private void applyPreset(ColorPreset preset) {
        this.lyricView.setNormalTextColor(preset.normalTextColor);
        this.lyricView.setCurrentTextColor(preset.currentTextColor);
        this.strokeSeekBar.setProgress(preset.strokeProgress);
        this.shadowSeekBar.setProgress(preset.shadowProgress);
        this.strokeSeekBar.setThumbColor(preset.currentTextColor);
        this.shadowSeekBar.setThumbColor(preset.normalTextColor);
    }

    /**
     * The index comes from AppSettings, not from selectedIndex. A saved value outside 0..size-1,
     * such as -1, applies nothing and scrolls nowhere, though the rows are still redrawn. Offset 0
     * puts the chosen preset at the leading edge of the row.
     */
    public void restoreSelection() {
        updateSelectedIndex();
        if (this.selectedIndex >= 0 && this.selectedIndex < this.presets.size()) {
            applyPreset((ColorPreset) this.presets.get(this.selectedIndex));
            this.layoutManager.scrollToPositionWithOffset(this.selectedIndex, 0);
        }
    }

    /**
     * A full rebind, so every row's check mark follows the new index.
     */
    public void updateSelectedIndex() {
        this.selectedIndex = AppSettings.getInstance().getRennoVioPresetIndex();
        this.adapter.notifyDataSetChanged();
    }

    private class ColorPreset {
        public int currentTextColor;
        public int normalTextColor;
        public int shadowProgress;
        public int strokeProgress;

        /**
         * For ColorPreset(19, 28), the normal color is adjusted by 0.19 and the current color by
         * 0.28.
         */
        public ColorPreset(int shadowProgress, int strokeProgress) {
            this.shadowProgress = shadowProgress;
            this.strokeProgress = strokeProgress;
            // Both colors derive from the defaults, scaled by the progress percentage.
            this.normalTextColor = ColorUtil.adjust(RennoVioColors.NORMAL_COLOR, shadowProgress / 100.0f);
            this.currentTextColor = ColorUtil.adjust(RennoVioColors.CURRENT_COLOR, strokeProgress / 100.0f);
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        public void bindPreset(PresetViewHolder presetViewHolder, int position) {
            presetViewHolder.bindItem((ColorPreset) LrcColorPresets.this.presets.get(position), position);
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetViewHolder(this.inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return LrcColorPresets.this.presets.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPreset((PresetViewHolder) holder, position);
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkBox;
        private ColorPreset preset;
        /**
         * Set in bindItem and read by onClick, so a click acts on the preset last bound to this
         * holder.
         */
        private int position;
        private ImageView image;

        public PresetViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.itemImage);
            this.checkBox = (ImageView) view.findViewById(R.id.checkbox);
            view.setOnClickListener(this);
        }

        public void bindItem(ColorPreset preset, int position) {
            this.preset = preset;
            this.position = position;
            // The swatch shows the current-line color and the normal color together.
            this.image.setImageDrawable(new PresetColorDrawable(preset.currentTextColor, preset.normalTextColor));
            this.checkBox.setVisibility(LrcColorPresets.this.selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The index is set before the full refresh so the check mark moves to this row and
            // leaves the previous one.
            LrcColorPresets.this.selectedIndex = this.position;
            AppSettings.getInstance().setRennoVioPresetIndex(this.position);
            LrcColorPresets.this.applyPreset(this.preset);
            LrcColorPresets.this.adapter.notifyDataSetChanged();
        }
    }
}
