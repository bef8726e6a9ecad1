// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven
// Central): the adapter of its common navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies the titles and the indicator of a CommonNavigator.
 */
public abstract class CommonNavigatorAdapter {

    private Runnable observer;

    public abstract int getCount();

    /** The title view of a page; it must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator; it must be a View, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);

    /** Makes the navigator rebuild its titles. */
    public final void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    /** Set by the navigator that shows this adapter. */
    public final void setObserver(Runnable observer) {
        this.observer = observer;
    }
}
