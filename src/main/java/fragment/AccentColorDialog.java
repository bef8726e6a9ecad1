/*
 * Builds a grid of round swatches from the current theme's colours and the presets, with a ring on
 * the accent in use. A tap closes the dialog and hands the colour to ThemeManager. The colour list
 * and the marked accent are read once, when the dialog is created; the adapter calls back into the
 * dialog for pixel sizes and for the pick.
 */
package fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BDialogFragment;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.ColorPresets;
import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * Lets the user pick the accent colour of the current theme from the theme's own colour and the
 * preset colours; the current accent is marked. Picking one applies it at once.
 */
public class AccentColorDialog extends BDialogFragment {

    /**
     * Swatches per grid row; 12 colours would fill two full rows and put two on a third.
     */
    private static final int COLUMNS = 5;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // The value of getGroup() always comes first. A preset equal to a colour already in the
        // list is skipped, so it appears only once; contains() compares the boxed values by
        // equality.
        List<Integer> colors = new ArrayList<>();
        colors.add(theme.getGroup());
        for (int color : ColorPresets.presetColors) {
            if (!colors.contains(color)) {
                colors.add(color);
            }
        }
        RecyclerView recyclerView = new RecyclerView(requireContext());
        int padding = dp(16);
        recyclerView.setPadding(padding, padding, padding, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), COLUMNS));
        recyclerView.setAdapter(new ColorAdapter(colors, theme.getAccentColor()));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pref_title_accent_color)
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest: at density 2.625, 3dp gives 7.875 +
     * 0.5 = 8.375, which is cut to 8.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Closes the dialog in every case. The theme changes only when the colour differs from the
     * accent in use, so tapping the ringed swatch just closes the dialog.
     * dismissAllowingStateLoss() does not throw if the fragment's state was already saved.
     */
    private void onColorPicked(int color) {
        dismissAllowingStateLoss();
        if (color != ThemeManager.getInstance().getCurrentTheme().getAccentColor()) {
            ThemeManager.getInstance().setAccentColor(color);
        }
    }

    /** Round swatches; the current accent shows a white ring. */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Integer> colors;
        /**
         * The accent at the time the dialog was built; rows compare against it to decide where the
         * ring goes.
         */
        private final int current;

        ColorAdapter(List<Integer> colors, int current) {
            this.colors = colors;
            this.current = current;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
            ImageView swatch = new ImageView(parent.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(40), dp(40));
            params.gravity = android.view.Gravity.CENTER;
            cell.addView(swatch, params);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int color = colors.get(position);
            // A new circle is built on each bind, so a recycled cell never keeps the ring from the
            // colour it showed before.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == current) {
                circle.setStroke(dp(3), Color.WHITE);
            }
            // The swatch is the only child added in onCreateViewHolder, so index 0 finds it.
            ImageView swatch = (ImageView) ((FrameLayout) holder.itemView).getChildAt(0);
            swatch.setImageDrawable(circle);
            // The listener is set again on each bind, so a recycled cell reports its new colour.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorPicked(color);
                }
            });
        }
    }
}
