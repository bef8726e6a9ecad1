/*
 * Turns user dragging on or off for the children of a CoordinatorLayout by changing each child's
 * layout behavior. The public method posts the pass to the layout's UI thread. The pass handles
 * three kinds of behavior: app bars get a drag callback, DragViewBehavior children are toggled in
 * place, and scrolling-view children have their behavior replaced.
 */
package app.appbar;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.util.behavior.DragViewBehavior;

public abstract class DragBehaviorUtils {
    private static void applyDragEnabled(CoordinatorLayout coordinatorLayout, boolean enabled) {
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            View child = coordinatorLayout.getChildAt(i);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            // Children with any other behavior, or with none, are left untouched.
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setDragCallback(enabled ? null : new NoDragCallback());
            } else if (behavior instanceof DragViewBehavior) {
                ((DragViewBehavior) behavior).setDragEnable(enabled);
            } else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                // The scrolling behavior is discarded here, so this child keeps DragViewBehavior
                // even when dragging is later re-enabled.
                DragViewBehavior dragViewBehavior = new DragViewBehavior();
                dragViewBehavior.setDragEnable(enabled);
                layoutParams.setBehavior(dragViewBehavior);
            }
        }
    }

    public static void setDragEnabled(CoordinatorLayout coordinatorLayout, boolean enabled) {
        if (coordinatorLayout == null)
            return;
        // The pass runs later on the UI thread, not during this call.
        coordinatorLayout.post(() -> applyDragEnabled(coordinatorLayout, enabled));
    }
}
