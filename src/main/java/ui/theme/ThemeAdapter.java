/*
 * Fills one page of theme pictures: each cell is a 160 dp frame built in code, holding a
 * centre-cropped image loaded through Glide and a check icon in the bottom-end corner. The group's
 * own picture list is the data source; for the All group setGroup inserts a null at its front,
 * which binding turns into the add cell and which clicks pass on as a null theme. The current
 * theme, set from outside, decides which cell shows the check, and both setters rebind every cell.
 */
package ui.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mine.videoplayer.R;

import java.util.List;

import app.dialog.SkinMenuDialog;
import app.theme.DayTheme;
import listener.ThemeListener;
import theme.ThemeGroup;
import util.DensityUtil;

/**
 * Grid of the picture themes of one ThemeGroup (one page of ThemePagerAdapter). The "All" group
 * starts with an "add picture" entry, kept as a null element at the front of the group's list;
 * the current theme is marked with a check, and a long press offers to remove a picture.
 */
class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private final LayoutInflater inflater;
    private ThemeGroup group;
    private DayTheme currentTheme;
    private ThemeListener listener;

    ThemeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setGroup(ThemeGroup group) {
        this.group = group;
        if (group != null && group.isAll()) {
            List<DayTheme> pictures = group.getPictures();
            // The list is changed in place, so this check keeps a second setGroup call with the
            // same group from adding a second null.
            if (pictures.isEmpty() || pictures.get(0) != null) {
                pictures.add(0, null);
            }
        }
        notifyDataSetChanged();
    }

    public DayTheme getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(DayTheme currentTheme) {
        this.currentTheme = currentTheme;
        notifyDataSetChanged();
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null group gives an empty grid, so binding never runs without a group.
        return group == null ? 0 : group.getPictures().size();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        int height = DensityUtil.dp2px(context, 160);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView check = new ImageView(context);
        int size = DensityUtil.dp2px(context, 24);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        int margin = DensityUtil.dp2px(context, 6);
        checkParams.setMargins(margin, margin, margin, margin);
        check.setImageResource(R.drawable.vector_checked);
        frame.addView(check, checkParams);
        return new ThemeHolder(frame, image, check);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        // A null element is the add entry.
        DayTheme theme = group.getPictures().get(position);
        holder.theme = theme;
        if (theme == null) {
            // Cancels any load still pending from the cell's earlier picture, so it cannot later
            // overwrite the add icon.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.ic_add);
            holder.image.setBackgroundColor(0x1affffff);
            holder.check.setVisibility(View.GONE);
            return;
        }
        // A recycled add cell left CENTER scale and a translucent backdrop; both are replaced
        // here.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.image.setBackground(theme.getPreviewBackground());
        // Themes without a path pass a null model to Glide, leaving the preview background as the
        // cell's only content.
        Object model = theme.hasPath() ? theme.getImageModel(0) : null;
        if (model instanceof String && ((String) model).startsWith("/android_asset/")) {
            model = "file://" + model;
        }
        Glide.with(holder.image).load(model).into(holder.image);
        // With no current theme set, no cell shows the check.
        holder.check.setVisibility(theme.equals(currentTheme) ? View.VISIBLE : View.GONE);
    }

    class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;
        final ImageView check;
        /**
         * Set on every bind; null for the add cell.
         */
        DayTheme theme;

        ThemeHolder(View itemView, ImageView image, ImageView check) {
            super(itemView);
            this.image = image;
            this.check = check;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * A long press on a picture opens its menu, which removes it.
         */
        @Override
        public boolean onLongClick(View v) {
            if (theme == null) {
                return false;
            }
            // Requires the cell's context to be a FragmentActivity, since the dialog is shown on
            // its fragment manager.
            SkinMenuDialog.newInstance(theme).show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), null);
            return true;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A null theme here means the add cell; the position can be NO_POSITION during a
                // pending layout.
                listener.onThemeClick(theme, v, getAdapterPosition());
            }
        }
    }
}
