package ui.theme;

/**
 * Told when the number of selected items of a selectable list changes.
 */
public interface SelectionListener {

    void onSelectionCountChanged(int count);
}
