package com.prisario.music.util.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-view behaviour under an AppBarLayout whose lists can be stopped from dragging the app
 * bar: while drag is disabled, the nested scrolling of the views inside the child is switched off,
 * so scrolling a list no longer collapses or expands the bar.
 */
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    private boolean dragEnable = true;
    private View child;

    public DragViewBehavior() {
    }

    public DragViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        applyDragEnable();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        this.child = child;
        applyDragEnable();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    private void applyDragEnable() {
        if (child != null) {
            setNestedScrolling(child, dragEnable);
        }
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(view, enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setNestedScrolling(group.getChildAt(i), enabled);
            }
        }
    }
}
