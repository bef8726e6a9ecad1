package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row (or column) of child views of which exactly one is selected, like radio buttons. A tap
 * on a child selects it and tells the listener; setSelectIndex selects without telling.
 */
public class SingleSelectGroup extends LinearLayout {

    /** Told of the user's choices in a SingleSelectGroup. */
    public interface OnSingleSelectListener {
        /** A child was tapped and is now the selected one. */
        void onSingleSelect(ViewGroup group, View child, int position);

        /** Asked before a tap selects a child; true keeps the current selection. */
        default boolean onInterceptSelect(ViewGroup group, View child, int position) {
            return false;
        }

        /** A child was long-pressed; true consumes the long press. */
        default boolean onSelectGroupItemLongClick(ViewGroup group, View child, int position) {
            return false;
        }
    }

    private OnSingleSelectListener listener;
    private int selectIndex = -1;

    public SingleSelectGroup(Context context) {
        super(context);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /** Selects the child at the index (none for an index out of range) without telling the listener. */
    public void setSelectIndex(int index) {
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this::onChildClicked);
        child.setOnLongClickListener(v -> {
            int position = indexOfChild(v);
            return listener != null && listener.onSelectGroupItemLongClick(this, v, position);
        });
        child.setSelected(indexOfChild(child) == selectIndex);
    }

    private void onChildClicked(View child) {
        int position = indexOfChild(child);
        if (position < 0 || (listener != null && listener.onInterceptSelect(this, child, position))) {
            return;
        }
        setSelectIndex(position);
        if (listener != null) {
            listener.onSingleSelect(this, child, position);
        }
    }
}
