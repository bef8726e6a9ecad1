/*
 * Template for bottom-sheet dialogs built from three stacked regions: a title container, a
 * RecyclerView and a bottom container. createContentView is final and fixes the order of steps.
 * Arguments are read first, then the shared layout is inflated and each region's hook is called
 * from top to bottom, so subclass state set in readArguments is ready when the hooks run.
 */
package base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import app.theme.Theme;

import util.ColorUtil;
import util.ViewUtils;

import java.util.List;

public abstract class BottomRecyclerDialog extends ThemedBottomSheetDialog {

    protected RecyclerView recyclerView;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments is only called when arguments exist, so a dialog created without a Bundle
        // never reaches it.
        Bundle argument = getArguments();
        if (argument != null)
            readArguments(argument);
        // Stored in rootView, which the themed parent uses to reapply the theme.
        rootView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout titleContainer = rootView.findViewById(R.id.bottom_recycler_title_container);
        recyclerView = rootView.findViewById(R.id.bottom_recycler_view);
        LinearLayout bottomContainer = rootView.findViewById(R.id.bottom_recycler_bottom_container);
        initTitleView(inflater, titleContainer);
        initRecyclerView(inflater, recyclerView);
        initBottomView(inflater, bottomContainer);
        return rootView;
    }

    /**
     * Does nothing by default. It runs before inflation, so overrides must not touch any views.
     */
    public void readArguments(Bundle bundle) {

    }

    /**
     * 初始化上部分view
     */
    protected void initTitleView(LayoutInflater inflater, LinearLayout titleContainer) {

    }

    /**
     * 初始化中部分view
     */
    protected void initRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {

    }

    /**
     * 初始化下部分view
     */
    protected void initBottomView(LayoutInflater inflater, LinearLayout bottomContainer) {

    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Both tags return true when matched; any other tag returns false.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            return true;
        }
        return false;
    }

    /**
     * Returns a raw list; BottomMenuDialog's adapter casts each element to MenuItem2.
     */
    protected abstract List createMenuItems();

    protected abstract void onMenuItemClick(MenuItem2 menuItem);

    /**
     * A pair of resource ids for one row: a string for the title and a drawable for the icon.
     * Instances are built only through create, since the constructor is protected.
     */
    public static class MenuItem2 {
        protected int titleRes;
        protected int iconRes;

        public static MenuItem2 create(int title, int icon) {
            MenuItem2 menuItem = new MenuItem2();
            menuItem.titleRes = title;
            menuItem.iconRes = icon;
            return menuItem;
        }

        protected MenuItem2() {
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
