package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import delegate.DelegateHolder;
import delegate.DuplicateGroupDelegate;
import delegate.ItemDelegate;
import recycler.ItemSelector;

/**
 * RecyclerView adapter over a list of group items of several kinds. Each kind is shown by an
 * {@link ItemDelegate}: the first delegate that takes an item gives its row layout and binds it.
 * Setting an {@link ItemSelector} adds the delegate for groups of duplicate videos, whose videos
 * the selector picks.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<DelegateHolder> {

    private final BaseActivity activity;
    private final List<ItemDelegate> delegates = new ArrayList<>();
    private List<?> groups = new ArrayList<>();
    private ItemDelegate selectorDelegate;

    /**
     * @param delegates the delegates to start with, or null to add them with
     *                  {@link #addDelegate(ItemDelegate)}
     */
    public MultiTypeAdapter(BaseActivity activity, List<ItemDelegate> delegates) {
        this.activity = activity;
        if (delegates != null) {
            for (ItemDelegate delegate : delegates) {
                addDelegate(delegate);
            }
        }
    }

    /** Adds a delegate; earlier delegates are asked first. */
    public void addDelegate(ItemDelegate delegate) {
        delegate.setActivity(activity);
        delegates.add(delegate);
    }

    /** Lets the videos of duplicate groups be picked through the given selector. */
    public void setItemSelector(ItemSelector selector) {
        int index = selectorDelegate != null ? delegates.indexOf(selectorDelegate) : -1;
        selectorDelegate = new DuplicateGroupDelegate(selector);
        if (index >= 0) {
            selectorDelegate.setActivity(activity);
            delegates.set(index, selectorDelegate);
        } else {
            addDelegate(selectorDelegate);
        }
    }

    /** Shows the given items (kept by reference) and redraws the list. */
    public void setGroups(List<?> groups) {
        this.groups = groups != null ? groups : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /** The view type is the index of the delegate that takes the item. */
    @Override
    public int getItemViewType(int position) {
        Object item = groups.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate for item at " + position + ": " + item);
    }

    @Override
    public DelegateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getLayoutId(), parent, false);
        return new DelegateHolder(view);
    }

    @Override
    public void onBindViewHolder(DelegateHolder holder, int position) {
        delegates.get(holder.getItemViewType()).bindView(holder, groups.get(position), position);
    }
}
