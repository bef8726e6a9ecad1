/*
 * Pager adapter whose pages each show one ThemeGroup as a grid of themes in a nested RecyclerView.
 * Each page holder owns a ThemeAdapter and passes it the shared current theme and listener.
 * setCurrentTheme, insertTheme and removeTheme walk all live holders so that open pages stay in
 * sync. While the theme list is empty the pager reports six pages that bind to nothing. Grids use
 * three columns, or four on tablets, plus one when extraColumns is set.
 */
package ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import util.ListUtil;
import util.ScreenUtils;
import decoration.GridSpacingDecoration;
import listener.ThemeListener;
import pager.BasePagerAdapter;
import app.theme.DayTheme;
import theme.ThemeGroup;

import java.util.ArrayList;
import java.util.List;

public class ThemePagerAdapter extends BasePagerAdapter {
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    private List themes = new ArrayList<>();
    private DayTheme currentTheme;
    private boolean extraColumns;
    private ThemeListener listener;

    public ThemePagerAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Inserts at index 1 of each "all" group's list, after its first entry; a group with an empty
     * list is left unchanged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void insertTheme(DayTheme themeItem) {
        for (BaseHolder holder : (List<BaseHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            ThemeGroup themeList = themeHolder.theme;
            if (themeList != null && themeList.isAll()) {
                List<DayTheme> albums = themeList.getPictures();
                if (albums.size() >= 1) {
                    albums.add(1, themeItem);
                    themeHolder.notifyThemeInserted(1);
                }
            }
        }
    }

    public DayTheme getCurrentTheme() {
        return currentTheme;
    }

    public List getThemes() {
        return themes;
    }

    /**
     * Removes only the first matching entry from each "all" group's list and tells that page's
     * grid which index was removed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void removeTheme(DayTheme themeItem) {
        for (BaseHolder holder : (List<BaseHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            ThemeGroup themeList = themeHolder.theme;
            if (themeList != null && themeList.isAll()) {
                List<DayTheme> albums = themeList.getPictures();
                int removeIndex = albums.indexOf(themeItem);
                if (removeIndex >= 0) {
                    albums.remove(removeIndex);
                    themeHolder.notifyThemeRemoved(removeIndex);
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    public void setCurrentTheme(DayTheme currentTheme) {
        this.currentTheme = currentTheme;

        for (BaseHolder holder : (List<BaseHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            themeHolder.syncTheme();
        }
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    /**
     * refresh runs first. Then every live holder whose position still falls inside the new list is
     * rebound to its group, and holders outside it keep their old group.
     */
    @SuppressWarnings("unchecked")
    public void setThemes(List themes) {
        this.themes = themes;
        refresh();

        for (BaseHolder holder : (List<BaseHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            int position = themeHolder.getPosition();
            if (!ListUtil.isOutOfRange(themes, position)) {
                themeHolder.bindTheme((ThemeGroup) themes.get(position));
            }
        }
    }

    @Override
    public int getCount() {
        // Six placeholder pages while the list is empty
        int size = ListUtil.size(themes);
        return size == 0 ? 6 : size;
    }

    @Override
    public boolean isViewFromObject(BaseHolder baseHolder) {
        // Compares by reference, so a page counts as current only while its holder holds the very
        // same group object found at its position.
        if (ListUtil.isOutOfRange(themes, baseHolder.getPosition())) return false;
        return themes.get(baseHolder.getPosition()) == ((ThemePagerHolder) baseHolder).theme;

    }

    @Override
    public void bindHolder(BaseHolder baseHolder) {
        // Placeholder pages past the end of the list are left unbound.
        if (ListUtil.isOutOfRange(themes, baseHolder.getPosition())) return;
        ((ThemePagerHolder) baseHolder).bindTheme((ThemeGroup) themes.get(baseHolder.getPosition()));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, with an empty list all six placeholder pages get the title "Unknown".
        return ListUtil.isOutOfRange(themes, position) ? "Unknown" : ((ThemeGroup) themes.get(position)).getDisplayName(activity);
    }

    @Override
    public BaseHolder createHolder(ViewGroup container, int viewType) {
        View view = inflater.inflate(R.layout.activity_theme_pager_item, container, false);
        return new ThemePagerHolder(view);
    }

    private class ThemePagerHolder extends BaseHolder {
        private final RecyclerView recyclerView;
        private final ThemeAdapter themeAdapter;
        private ThemeGroup theme;

        public ThemePagerHolder(View view) {
            super(view);
            view.setOnClickListener(null);
            view.setClickable(false);
            recyclerView = view.findViewById(R.id.theme_recycler_view);
            // The column count is taken from extraColumns here and checked again by
            // updateSpanCount on each bind.
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), spanCount(view.getContext(), extraColumns)));
            recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerView.getPaddingLeft()));
            themeAdapter = new ThemeAdapter(inflater);
            themeAdapter.setCurrentTheme(currentTheme);
            themeAdapter.setListener(listener);
            recyclerView.setAdapter(themeAdapter);
        }

        public void bindTheme(ThemeGroup theme) {
            this.theme = theme;
            themeAdapter.setGroup(theme);
            syncTheme();
            updateSpanCount();
        }

        private int spanCount(Context context, boolean expanded) {
            int base = ScreenUtils.isTablet(context) ? 4 : 3;
            return expanded ? base + 1 : base;
        }

        public void syncTheme() {
            // The reference comparison keeps the inner adapter from being reset when it already
            // has this theme.
            if (themeAdapter.getCurrentTheme() != currentTheme) {
                themeAdapter.setCurrentTheme(currentTheme);
            }
        }

        public void notifyThemeInserted(int position) {
            // Only "all" groups get insert notifications, and only for a position below the grid's
            // current count, which already includes the new item.
            if (theme != null && theme.isAll() && position >= 0 && position < themeAdapter.getItemCount()) {
                themeAdapter.notifyItemInserted(position);
            }
        }

        public void notifyThemeRemoved(int position) {
            themeAdapter.notifyItemRemoved(position);
        }

        public void updateSpanCount() {
            int spanCount = spanCount(itemView.getContext(), extraColumns);
            GridLayoutManager currentLayout = (GridLayoutManager) recyclerView.getLayoutManager();
            // The layout manager is replaced only when the column count has changed, so rebinding
            // with the same count keeps the existing one.
            if (currentLayout == null || currentLayout.getSpanCount() != spanCount) {
                recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
            }
        }
    }
}
