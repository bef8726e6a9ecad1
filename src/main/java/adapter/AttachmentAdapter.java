/*
 * Builds a horizontal strip of square thumbnail tiles in code, and the add tile is always the last
 * entry. The constructor and setItems both append ADD_ITEM to the end of items. Binding compares
 * each Uri with ADD_ITEM to choose between the add icon and a Glide image load. Each holder
 * remembers its bound Uri, so a tap reports that Uri along with the adapter position.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import listener.OnAttachmentClickListener;

/**
 * Horizontal list of image attachments (shown as square thumbnails) followed by an "add" tile.
 * A tap on a tile goes to the {@link OnAttachmentClickListener} with the tile's Uri, or with
 * {@link #ADD_ITEM} for the add tile.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.TileHolder> {

    /** Marks the add tile in click callbacks. */
    public static final Uri ADD_ITEM = Uri.parse("attachment://add");

    private final LayoutInflater inflater;
    /**
     * Attachments in display order, always ending with ADD_ITEM, so the count is 1 even before
     * setItems is called.
     */
    private final List<Uri> items = new ArrayList<>();
    /**
     * May stay null; taps are then ignored.
     */
    private OnAttachmentClickListener listener;

    public AttachmentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        items.add(ADD_ITEM);
    }

    /** Shows the given attachments (null for none) followed by the add tile. */
    public void setItems(List<Uri> uris) {
        items.clear();
        if (uris != null) {
            items.addAll(uris);
        }
        // Appended after the attachments so the add tile is always last; an empty or null list
        // leaves just this one tile.
        items.add(ADD_ITEM);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels; at density 2.0 the tile is 144 px square
        // with 12 px margins.
        int size = (int) (72 * density);
        int margin = (int) (6 * density);
        FrameLayout tile = new FrameLayout(inflater.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        tile.setLayoutParams(params);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        // A translucent black behind the image, which shows around the centred add icon.
        background.setColor(0x14000000);
        tile.setBackground(background);
        ImageView image = new ImageView(inflater.getContext());
        tile.addView(image, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return new TileHolder(tile, image);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        Uri uri = items.get(position);
        // Stored for onClick, which reports this Uri instead of looking it up by position.
        holder.uri = uri;
        if (ADD_ITEM.equals(uri)) {
            // A recycled holder may still have a thumbnail load running; clearing it stops that
            // load from replacing the add icon.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.image.setColorFilter(Color.GRAY);
        } else {
            // Removes the grey tint left on this view when it was last bound as the add tile.
            holder.image.clearColorFilter();
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(holder.image).load(uri).centerCrop().into(holder.image);
        }
    }

    /** One tile; the tap goes to the listener with the tile's Uri. */
    class TileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        Uri uri;

        TileHolder(View itemView, ImageView image) {
            super(itemView);
            this.image = image;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or the data changed before
            // layout; such taps are dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(uri, v, position);
            }
        }
    }
}
