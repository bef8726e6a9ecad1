package app.popup;

import android.content.Context;

/**
 * One row of a popup menu. A row is identified by its title string resource (menus switch on
 * {@link #getTitleId()}); rows built in code may carry an index as id and a ready title text
 * instead. Besides plain rows there are checkable rows (a radio mark shows the current choice),
 * title rows (a heading that cannot be picked) and rows that open a sub menu.
 */
public class MenuItem2 {

    private int titleId;
    private String title;
    private int iconRes;
    private boolean checkable;
    private boolean checked;
    private boolean titleRow;
    private boolean subMenu;

    /** An empty row; set its title with {@link #setTitle(String)}. */
    public MenuItem2() {
    }

    /** A plain row with the given title resource, which is also its id. */
    public static MenuItem2 create(int titleId) {
        return create(titleId, 0);
    }

    /** A plain row with a title resource and an icon (0 for none). */
    public static MenuItem2 create(int titleId, int iconRes) {
        MenuItem2 item = new MenuItem2();
        item.titleId = titleId;
        item.iconRes = iconRes;
        return item;
    }

    /** A checkable row, checked or not. */
    public static MenuItem2 createChecked(int titleId, boolean checked) {
        MenuItem2 item = create(titleId);
        item.checkable = true;
        item.checked = checked;
        return item;
    }

    /** A heading row that cannot be picked. */
    public static MenuItem2 createTitle(int titleId) {
        MenuItem2 item = create(titleId);
        item.titleRow = true;
        return item;
    }

    /** A row that opens a sub menu. */
    public static MenuItem2 createSubMenu(int titleId) {
        MenuItem2 item = create(titleId);
        item.subMenu = true;
        return item;
    }

    /** The row's id: its title string resource, or the index given when it was built in code. */
    public int getTitleId() {
        return titleId;
    }

    /** Sets the text shown instead of the title resource. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** The text to show: the text set in code, else the title resource's text. */
    public String getTitle(Context context) {
        if (title != null) {
            return title;
        }
        return titleId != 0 ? context.getString(titleId) : "";
    }

    /** The icon resource, 0 for none. */
    public int getIconRes() {
        return iconRes;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** True for a heading row, which is shown without a press effect and cannot be picked. */
    public boolean isSelected() {
        return titleRow;
    }

    /** True for a row that opens a sub menu; it shows a marker after its title. */
    public boolean hasSubTitle() {
        return subMenu;
    }

    /** True when a mark (the radio of a checkable row) is drawn beside the title. */
    public boolean hasTextImage() {
        return checkable;
    }
}
