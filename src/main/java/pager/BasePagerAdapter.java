package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over view holders: each page is a {@link BaseHolder} created by createHolder and
 * filled by bindHolder. The adapter keeps the live holders (getHolders) so a subclass can update
 * the pages on screen; a holder whose page no longer matches (isViewFromObject false) is
 * recreated after refresh().
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    private final List<BaseHolder> holders = new ArrayList<>();

    public abstract BaseHolder createHolder(ViewGroup container, int viewType);

    public abstract void bindHolder(BaseHolder holder);

    /** Whether the holder still shows the data of its position. */
    public abstract boolean isViewFromObject(BaseHolder holder);

    public int getItemViewType(int position) {
        return 0;
    }

    public List getHolders() {
        return holders;
    }

    /** Rebinds the pages after the data changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseHolder holder = createHolder(container, getItemViewType(position));
        holder.position = position;
        bindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BaseHolder holder = (BaseHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof BaseHolder && ((BaseHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        BaseHolder holder = (BaseHolder) object;
        if (holder.position < getCount() && isViewFromObject(holder)) {
            return holder.position;
        }
        return POSITION_NONE;
    }

    /**
     * One page of the pager.
     */
    public abstract static class BaseHolder {
        public final View itemView;
        private int position;

        public BaseHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
