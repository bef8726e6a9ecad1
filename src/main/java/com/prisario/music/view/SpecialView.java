/*
 * Keeps one horizontal RecyclerView plus the list of album sets its adapter reads. setItems
 * rebuilds that list from whatever it is given, refreshes the adapter and hides the row when
 * nothing is left. Each cell is built in code rather than inflated. Its holder remembers the set
 * it was last bound to, so a tap opens that album.
 */
package com.prisario.music.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;
import util.DensityUtil;

/**
 * Leading row of an artist's song list: the artist's albums side by side (cover and name); a
 * tap opens the album. Not a View itself; getView() gives the row.
 */
public class SpecialView {

    private final BaseActivity activity;
    private final RecyclerView view;
    /**
     * Filled in place by setItems, never replaced, so the adapter always reads this same list.
     */
    private final List<MediaSet> items = new ArrayList<>();

    public SpecialView(BaseActivity activity) {
        this.activity = activity;
        view = new RecyclerView(activity);
        // Full width, and as tall as the album cells inside it.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(new AlbumAdapter());
    }

    /** Shows these album sets (other items are ignored). */
    public void setItems(List items) {
        // Clearing first means a null argument leaves the row empty.
        this.items.clear();
        if (items != null) {
            for (Object item : items) {
                // Only MediaSet entries are kept, in their given order; for example [set, song,
                // set] shows two albums.
                if (item instanceof MediaSet) {
                    this.items.add((MediaSet) item);
                }
            }
        }
        // The whole list may have changed, so the adapter redraws everything rather than single
        // items.
        view.getAdapter().notifyDataSetChanged();
        // GONE rather than INVISIBLE, so an empty row takes no space.
        view.setVisibility(this.items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return view;
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        @NonNull
        @Override
        public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every cell has the same layout, so viewType is not used.
            return new AlbumHolder();
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
            // Positions index straight into items, which stays in step with getItemCount.
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private MediaSet set;

        AlbumHolder() {
            super(new LinearLayout(activity));
            // Cell width is the cover plus a margin on each side: 96dp + 2 × 8dp = 112dp.
            int size = DensityUtil.dp2px(activity, 96);
            int margin = DensityUtil.dp2px(activity, 8);
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size + 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            // The padding insets the cover and name by the margin on all four sides.
            layout.setPadding(margin, margin, margin, margin);
            cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(cover, new LinearLayout.LayoutParams(size, size));
            name = new TextView(activity);
            name.setTag("itemTextColor");
            name.setSingleLine(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            layout.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The listener reads set at tap time, so a recycled holder opens the album it
            // currently shows; before the first bind, set is null and a tap does nothing.
            layout.setOnClickListener(v -> {
                if (set != null) {
                    ActivityAlbumMusic.start(activity, set);
                }
            });
        }

        void bind(MediaSet set) {
            // Stored before the view updates, so the click handler and the shown cover always
            // refer to the same set.
            this.set = set;
            name.setText(set.getName());
            // The default album drawable is passed along for the cover.
            ImageLoader.load(cover, set, R.drawable.ic_default_albums);
        }
    }
}
