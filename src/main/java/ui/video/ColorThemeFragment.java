/*
 * Shows the preset themes as a five-column grid of gradient swatches and puts a ring on the swatch
 * that matches the current theme. initViews loads the preset list and the current theme, and the
 * adapter reads both fields on every bind. Tapping a swatch does not apply the theme here; it
 * sends a ThemeEvent to the hosting activity. When the theme actually changes, onThemeChanged
 * stores the new theme and rebinds every cell, so the ring moves to the new swatch.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.ObjectUtils2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import event.ThemeEvent;
import com.prisario.music.model.theme.GradientColorTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.drawable.ClickThrottle;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtils;
import com.prisario.music.view.CircleRingView;
import com.mine.videoplayer.R;

import java.util.List;
import java.util.Objects;

public class ColorThemeFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private ColorThemeAdapter adapter;

    /**
     * Theme that the ring marks; bind reads its accent and light flag, so it must be set before
     * cells are bound.
     */
    private Theme currentTheme;

    /**
     * Raw list filled from ThemeManager's presets; each element is cast to Theme, and then to
     * GradientColorTheme, when it is bound.
     */
    private List themes;

    public static ColorThemeFragment newInstance()
    {
        return new ColorThemeFragment();
    }

    private void setupRecyclerView()
    {
        // Five swatches per row; the number of rows follows from the preset count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ColorThemeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_fragment_color_theme;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle)
    {
        themes = ThemeManager.getInstance().getPresetThemes();
        recyclerView = view.findViewById(R.id.recyclerview);
        setupRecyclerView();
        currentTheme = ThemeManager.getInstance().getCurrentTheme();
    }

    @Override
    public void onThemeChanged(Theme theme)
    {
        super.onThemeChanged(theme);
        // Repeated reports of the same theme skip the full rebind; any other theme redraws all
        // cells so the old ring is hidden and the new one shown.
        if (!Objects.equals(theme, currentTheme))
        {
            currentTheme = theme;
            adapter.notifyDataSetChanged();
        }
    }

    private class ColorThemeAdapter extends RecyclerView.Adapter<ColorThemeAdapter.ColorThemeHolder>
    {

        @Override
        public ColorThemeHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.item_color_theme_layout, parent, false);
            return new ColorThemeHolder(view);
        }

        @Override
        public int getItemCount()
        {
            return ListUtil.size(themes);
        }

        @Override
        public void onBindViewHolder(ColorThemeHolder viewHolder, int position)
        {
            viewHolder.bind((Theme) themes.get(position), position);
        }

        class ColorThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {

            private View nameView;
            private CircleRingView ringView;
            private Theme theme;
            private int position;

            public ColorThemeHolder(View itemView)
            {
                super(itemView);
                nameView = itemView.findViewById(R.id.skin_icon);
                ringView = itemView.findViewById(R.id.border);
                itemView.setOnClickListener(this);
            }

            public void bind(Theme theme, int position)
            {
                this.position = position;
                this.theme = theme;
                // Every preset must be a GradientColorTheme, or this cast throws while the grid is
                // binding.
                GradientColorTheme colorTheme = (GradientColorTheme) theme;
                // The gradient drawable is built for a 40dp size, converted to pixels for this
                // device.
                ViewUtils.setBackground(nameView, colorTheme.createGradientDrawable(DensityUtil.dp2px(activity, 40f)));
                boolean isTheme = ObjectUtils2.areEqual(theme, currentTheme);
                ringView.setVisibility(isTheme ? View.VISIBLE : View.GONE);
                // The color is set even when the ring is GONE; the selected swatch uses the
                // current accent, and others get one of two fixed colors depending on whether the
                // current theme is light.
                ringView.setRingColor(isTheme ? currentTheme.getAccentColor() : currentTheme.isLightTheme() ? 0x1a000000 : 0x1affffff);
            }

            @Override
            public void onClick(View v)
            {
                // ClickThrottle decides whether this tap counts, so fast repeated taps do not send
                // several theme events.
                if (ClickThrottle.canClick())
                {
                    ((BaseActivity) activity).onCustomEvent(ThemeEvent.create(theme));
                }
            }
        }
    }

}
