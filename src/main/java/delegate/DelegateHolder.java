package delegate;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a {@link adapter.MultiTypeAdapter}: gives the row's view and finds (and keeps)
 * its child views by id.
 */
public class DelegateHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public DelegateHolder(View itemView) {
        super(itemView);
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }

    /** The child view with the given id, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
