package popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.popup.MenuItem2;
import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * Base of the app's popup menus: a PopupWindow holding one row per {@link MenuItem2}. Subclasses
 * give the rows ({@link #buildItems()}) and handle a picked row ({@link #onMenuItemClick}); they
 * can change where the popup appears ({@link #getAnchorLocation}, {@link #showAtAnchor}), its size
 * and background, and how rows look ({@link #bindIcon}, {@link #bindTitle},
 * {@link #applyBackgroundStyle}). A row is an horizontal LinearLayout with an image (the item's
 * icon when the menu has icons, else the radio mark of a checkable row) followed by the title.
 */
public abstract class SubMenuDialog {

    protected final Activity activity;
    protected final boolean hasIcon;
    /** The window of the menu, created by {@link #setupMenu()}. */
    protected PopupWindow popupWindow;
    /** The menu's content (the column of rows), created by {@link #setupMenu()}. */
    protected View contentView;
    /** The view the menu was last shown at. */
    protected View anchor;
    private List<MenuItem2> items;

    /**
     * @param activity the screen showing the menu
     * @param hasIcon  true when the rows show the items' icons
     */
    public SubMenuDialog(Activity activity, boolean hasIcon) {
        this.activity = activity;
        this.hasIcon = hasIcon;
    }

    /** The rows of the menu, in display order. */
    protected abstract List<MenuItem2> buildItems();

    /** Called when a row (other than a title row) is picked. */
    protected abstract void onMenuItemClick(MenuItem2 item);

    /**
     * Builds the rows and the window. Subclasses call it from their constructor once the fields
     * that buildItems reads are set; otherwise {@link #show(View)} calls it.
     */
    protected void setupMenu() {
        items = buildItems();
        if (items == null) {
            items = new ArrayList<>();
        }
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int itemHeight = getItemHeight(activity);
        for (final MenuItem2 item : items) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(16);
            row.setPadding(padding, 0, padding, 0);
            column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

            ImageView image = new ImageView(activity);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            imageParams.rightMargin = dp(12);
            row.addView(image, imageParams);
            TextView title = new TextView(activity);
            title.setSingleLine(true);
            title.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            bindIcon(image, item, theme);
            bindTitle(title, item, theme);
            applyBackgroundStyle(row, item, theme);
            if (!item.isSelected()) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(item);
                    }
                });
            }
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(column);
        contentView = scrollView;

        popupWindow = new PopupWindow(contentView, getPopupWidth(items), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getBackground());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
        // Measured now, so that the location code can use the content's size before showing.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    /** Shows the menu at the given view. */
    public void show(View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        if (popupWindow == null) {
            setupMenu();
        }
        this.anchor = anchor;
        popupWindow.setHeight(getPopupHeight(anchor));
        showAtAnchor(anchor);
    }

    /** Closes the menu. */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** True while the menu is shown. */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Called after the menu closed, however it closed. */
    protected void onDismissed() {
    }

    /** Places the window at {@link #getAnchorLocation(View)} (window coordinates). */
    protected void showAtAnchor(View anchor) {
        int[] location = getAnchorLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    /**
     * The window position of the menu's top-left corner: by default below the anchor, aligned
     * with its start, kept on screen.
     */
    protected int[] getAnchorLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int width = popupWindow.getWidth();
        location[0] = Math.max(0, Math.min(location[0], screenWidth - width));
        location[1] = location[1] + anchor.getHeight();
        return location;
    }

    /** The gravity passed to showAtLocation; the location is measured from the top left. */
    protected int getGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }

    /** Whether the navigation bar takes room at the bottom of the screen. */
    protected boolean isNavigationBarShown() {
        return true;
    }

    /** Whether the status bar takes room at the top of the screen. */
    protected boolean isStatusBarShown() {
        return true;
    }

    /**
     * The height of the window: its content's height, limited to the room between the anchor's
     * bottom and the bottom of the visible screen.
     */
    protected int getPopupHeight(View anchor) {
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int bottom = isNavigationBarShown() && frame.bottom > 0 ? frame.bottom : screenHeight;
        int top = isStatusBarShown() ? frame.top : 0;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int available = bottom - Math.max(top, location[1] + anchor.getHeight());
        int content = contentView.getMeasuredHeight();
        if (available <= getItemHeight(activity) || content <= available) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return available;
    }

    /** The height of one row. */
    protected int getItemHeight(Context context) {
        return dp(48);
    }

    /** The width of the window: wide enough for the longest title, at least 160 dp. */
    protected int getPopupWidth(List items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                activity.getResources().getDisplayMetrics()));
        float textWidth = 0;
        boolean image = hasIcon;
        for (Object object : items) {
            MenuItem2 item = (MenuItem2) object;
            textWidth = Math.max(textWidth, paint.measureText(item.getTitle(activity)));
            image |= item.hasTextImage();
        }
        int width = (int) textWidth + dp(32) + (image ? dp(36) : 0);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        return Math.min(screenWidth, Math.max(dp(160), width));
    }

    /** The window background: the theme's popup menu background. */
    protected Drawable getBackground() {
        Drawable background = ThemeManager.getInstance().getCurrentTheme().getPopupMenuBackground();
        return background != null ? background : new ColorDrawable(Color.WHITE);
    }

    /**
     * Fills the row's image: the item's icon in menus with icons, else the radio mark of a
     * checkable row; other rows hide it.
     */
    protected void bindIcon(ImageView image, MenuItem2 item, Theme theme) {
        if (hasIcon && item.getIconRes() != 0) {
            image.setImageResource(item.getIconRes());
            image.setImageTintList(ColorStateList.valueOf(theme.getDialogTextColor()));
            image.setVisibility(View.VISIBLE);
        } else if (item.isCheckable()) {
            image.setImageDrawable(createRadio(item.isChecked(), theme));
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(hasIcon ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * Fills the row's title: the item's text in the theme's dialog text colour, a title row in a
     * smaller, dimmer style and a sub menu row followed by a marker.
     */
    protected void bindTitle(TextView title, MenuItem2 item, Theme theme) {
        String text = item.getTitle(activity);
        if (item.hasSubTitle()) {
            text = text + "  \u203A";
        }
        title.setText(text);
        int color = theme.getDialogTextColor();
        if (item.isSelected()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setTextColor(Color.argb(0x99, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(item.isChecked() ? theme.getAccentColor() : color);
        }
    }

    /** Gives the row its background; rows that can be picked get a pressed colour. */
    protected void applyBackgroundStyle(View row, MenuItem2 item, Theme theme) {
        if (item.isSelected()) {
            row.setBackground(null);
            return;
        }
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(theme.getPressedColor()));
        states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        row.setBackground(states);
    }

    private Drawable createRadio(boolean checked, Theme theme) {
        int color = checked ? theme.getAccentColor() : theme.getDialogTextColor();
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(dp(2), color);
        ring.setSize(dp(20), dp(20));
        if (!checked) {
            return ring;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{ring, dot});
        int inset = dp(5);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }

    protected int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
