package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's simple RecyclerView adapters. Subclasses give the number of items
 * ({@link #getDataCount()}), create their holders ({@link #onCreateHolder}) and bind them
 * ({@link #onBindHolder}); the base maps RecyclerView's calls onto these.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    /** The number of items to show. */
    public abstract int getDataCount();

    /** Creates the holder for a row of the given view type. */
    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    /** Shows the item at {@code position} in the holder. */
    public abstract void onBindHolder(BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAt((BaseViewHolder) holder, position);
    }

    /**
     * Binds the holder for the row at the given adapter position. Subclasses that show extra rows
     * (headers, ads) override it to map the position before calling {@link #onBindHolder}.
     */
    public void bindAt(BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    /** The adapter position of the holder, or its layout position while none is known. */
    /**
     * The view type of a plain row. It is not 0, so that subclasses can give 0 and other values
     * to their special rows (a header, grid cells) and fall back to this for the rest.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public int getHolderPosition(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION ? position : holder.getLayoutPosition();
    }

    /** Base of the holders of a {@link BaseRecyclerAdapter}. */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
