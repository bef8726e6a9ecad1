/*
 * Base for bottom-sheet menus whose middle part is a vertical list of icon-and-text rows.
 * Subclasses supply the rows through createMenuItems and receive taps through onMenuItemClick. The
 * title and optional subtitle come from getTitle and getSubtitle and appear in a header above the
 * list. Each row holder applies the theme to its own view when it is created, and interpretTag
 * maps the tag strings in those views to theme colors, passing unknown tags to the parent.
 */
package base;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ListUtil;
import util.ScreenUtils;
import util.ViewUtils;

import java.util.Arrays;
import java.util.List;

public abstract class BottomMenuDialog extends BottomRecyclerDialog {

    /**
     * Returning null keeps the layout's own title text; subclasses return the text they want
     * shown.
     */
    protected String getTitle() {
        return null;
    }    protected String getSubtitle() {
        return null;
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values, with the first four set to 20dp and the last four left at 0. Read as
        // GradientDrawable corner radii (an x and y per corner, starting top-left), only the two
        // top corners are rounded.
        float[] floats = new float[8];
        Arrays.fill(floats, 0, 4, DensityUtil.dp2px(activity, 20.0f));
        return floats;
    }

    @Override
    protected void initTitleView(LayoutInflater inflater, LinearLayout titleContainer) {
        View v = inflater.inflate(R.layout.video_dialog_top_layout, titleContainer,false);
        titleContainer.addView(v);
        TextView tv = (TextView) v.findViewById(R.id.title);
        // A null or empty title leaves the text from the layout untouched.
        if (!TextUtils.isEmpty(getTitle()))tv.setText(getTitle());

        TextView qx = (TextView) v.findViewById(R.id.subtitle);
        // The subtitle is only ever made visible here, so with no subtitle it keeps the visibility
        // set in the layout.
        if (!TextUtils.isEmpty(getSubtitle())){
            qx.setVisibility(View.VISIBLE);
            qx.setText(getSubtitle());
        }

        View view = v.findViewById(R.id.divider);
        // Alpha 0x1a is about 10% opacity: black over light themes and white over dark ones.
        view.setBackground(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0x1a000000 : 0x1affffff));
        super.initTitleView(inflater, titleContainer);
    }

    @Override
    protected void initRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        // The items are built on each call, so every new content view gets a fresh list from the
        // subclass.
        List menuItems = createMenuItems();
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        MenuAdapter menuAdapter = new MenuAdapter(inflater,menuItems);
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public final int getNavigationBarColor() {
        return ThemeManager.getInstance().getCurrentTheme().getNavigationBarColor();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Each recognised tag is handled here and returns true, and only unmatched tags reach
        // super. dialogItemBackground is therefore handled here before the parent's identical
        // branch is reached.
        if ("bottomTitleRightIcon".equals(tag)) {
            int a = theme.isLightTheme() ? 0x4d000000 : 0x80ffffff;
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(a, 0xffff5a5a));
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogDivider".equals(tag)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x1a000000 : 0x1affffff);
            return true;
        } else if ("dialogItemDivider".equals(tag)) {
            // Item dividers use alpha 0x0d (about 5%), half the strength of the title divider.
            view.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff);
            return true;
        } else if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogTitleExtra".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getItemTextExtraColor()));
            }
            return true;
        } else if ("dialogItemImage".equals(tag)) {
            // Row icons are tinted grey on light themes, and white at alpha 0xbf (about 75%) on
            // dark ones.
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 0xff8b8b8b : 0xbfffffff));
            return true;
        } else if ("dialogItemText".equals(tag)) {
            ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(theme.getItemTextExtraColor(), theme.getAccentColor()));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void setupBehavior(BottomSheetBehavior behavior, boolean is_landscape, boolean is_fullscreen) {
        behavior.setState(4);
        // The peek height is 68% of the screen width in landscape and 80% of the screen height
        // otherwise. For example, a 2000px screen height in portrait gives 1600px; the float is
        // truncated when cast to int.
        float margin_height = is_landscape ? 0.68f * ScreenUtils.getScreenWidth(activity) : 0.8f * ScreenUtils.getScreenHeight(activity);
        behavior.setPeekHeight((int) margin_height);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Adapter over the raw list from createMenuItems. Every element must be a MenuItem2, because
     * onBindViewHolder casts it without checking.
     */
    protected class MenuAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List items;

        public MenuAdapter(LayoutInflater inflater, List items) {
            super();
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder b0, int pos) {
            ((MenuViewHolder) b0).bind((MenuItem2) items.get(pos));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the RecyclerView with attachToRoot false, so their layout
            // params are kept and the RecyclerView adds the view itself.
            return new MenuViewHolder(this.inflater.inflate(R.layout.dialog_video_base_bottom_list_item, parent, false));
        }
    }

    /**
     * Holds one row. The same holder is rebound as rows scroll, so menuItem always refers to the
     * item most recently passed to bind.
     */
    protected class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final ImageView icon;
        protected final ImageView rightIcon;
        protected final TextView titleView;
        protected final View divider;
        protected MenuItem2 menuItem;

        public MenuViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.menu_item_image);
            rightIcon = view.findViewById(R.id.menu_item_right_icon);
            titleView = view.findViewById(R.id.menu_item_text);
            divider = view.findViewById(R.id.menu_item_divider);
            view.setOnClickListener(this);
            // The theme is applied once per holder at creation, with this dialog as the tag
            // listener, so rows get their colors from interpretTag.
            ThemeManager.getInstance().applyTheme(view, BottomMenuDialog.this);
        }

        @Override
        public void onClick(View paramView) {
            // Forwards the bound item; the subclass decides what to do from its title resource.
            BottomMenuDialog.this.onMenuItemClick(this.menuItem);
        }

        public void bind(MenuItem2 menuItem) {
            this.menuItem = menuItem;
            icon.setImageResource(menuItem.getIconRes());
            titleView.setText(menuItem.getTitleRes());
            // In the base row the divider is set invisible and the right icon is gone; a subclass
            // that overrides bind can show them.
            ViewUtils.setInvisible(divider, true);
            rightIcon.setVisibility(View.GONE);
        }
    }
}
