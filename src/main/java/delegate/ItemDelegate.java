package delegate;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Shows one kind of item in a {@link adapter.MultiTypeAdapter}: the adapter asks each delegate
 * whether it takes an item, inflates the delegate's layout for it and lets the delegate bind it.
 */
public interface ItemDelegate {

    /** The screen the adapter belongs to. */
    void setActivity(BaseActivity activity);

    /** True when this delegate shows the given item. */
    boolean isForViewType(Object item, int position);

    /** The layout of this delegate's rows. */
    int getLayoutId();

    /** Shows the item in the row held by the holder. */
    void bindView(DelegateHolder holder, Object item, int position);
}
