package ui.theme;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager adapter over a list of fragments with optional page titles. Each fragment gets a
 * stable item id, so the pager finds it again by the tag {@link #getFragmentTag(int, int)} gives
 * and replacing the fragment list (followed by notifyDataSetChanged) shows the new pages.
 */
public class PlayPagerAdapter extends FragmentPagerAdapter {

    private final Map<Fragment, Long> itemIds = new IdentityHashMap<>();
    private long nextItemId;
    private List<Fragment> fragments = new ArrayList<>();
    private List<? extends CharSequence> titles;

    /**
     * @param fragments the pages, in order
     * @param titles    the page titles in the same order, or null for pages without titles
     */
    public PlayPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments,
                            List<? extends CharSequence> titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        setFragments(fragments);
        this.titles = titles;
    }

    /** Replaces the pages; call notifyDataSetChanged afterwards. */
    public void setFragments(List<? extends Fragment> fragments) {
        this.fragments = fragments != null ? new ArrayList<Fragment>(fragments) : new ArrayList<Fragment>();
        for (Fragment fragment : this.fragments) {
            if (!itemIds.containsKey(fragment)) {
                itemIds.put(fragment, nextItemId++);
            }
        }
    }

    /** Replaces the page titles; call notifyDataSetChanged afterwards. */
    public void setTitles(List<? extends CharSequence> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        Long id = itemIds.get(fragments.get(position));
        return id != null ? id : position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null || position < 0 || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }

    /**
     * The tag under which the pager with the given view id keeps the page at the given position
     * in the fragment manager.
     */
    public String getFragmentTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + getItemId(position);
    }
}
