/*
 * Adjusts view padding to the system bar insets. Each apply method installs an insets listener
 * that recomputes the padding on every inset dispatch and returns the insets unchanged, so child
 * views still receive them. Because ViewCompat keeps one such listener per view, a later call on
 * the same view replaces the earlier one. applyToViewIds and applyToViews instead register padding
 * listeners on an InsetsAwareView container, one for each target view.
 */
package app.drawable;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.insets.InsetsAwareView;
import app.insets.PaddingInsetsListener;
import util.DensityUtil;

public abstract class WindowInsetsHelper {

    public static void applyTopAndSidePadding(final View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int bottomInset = bars.bottom;
                // The larger of left and right is used on both sides, e.g. left 0 and right 48
                // give 48 on each side. With no side bars the sides fall back to 16dp, and the top
                // padding is kept.
                int sideInset = Math.max(bars.left, bars.right);
                if (sideInset == 0) {
                    sideInset = DensityUtil.dp2px(view.getContext(), 16.0f);
                }
                view.setPadding(sideInset, view.getPaddingTop(), sideInset, bottomInset);
                return insets;
            }
        });
    }

    public static void applyHorizontalPadding(final View v, final boolean isStart) {
        ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int sideInset = Math.max(bars.left, bars.right);
                // Only the start or the end padding changes; the other three values are kept.
                if (isStart) {
                    view.setPaddingRelative(sideInset, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
                } else {
                    view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), sideInset, view.getPaddingBottom());
                }
                return insets;
            }
        });
    }

    public static void applySidePadding(View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topInset = bars.top;
                int sideInset = Math.max(bars.left, bars.right);
                // Sets the top and both sides from the bars while keeping the bottom padding.
                view.setPadding(sideInset, topInset, sideInset, view.getPaddingBottom());
                return insets;
            }
        });
    }

    /**
     * The top comes from the status bars only when applyTop; otherwise the current top is kept.
     * Left and right from the navigation bars are set as start and end.
     */
    public static void applyRelativePadding(final View v, final boolean applyTop) {
        ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                // Only the status bars give the top, while the sides and bottom come from the
                // navigation bars; in a right-to-left layout the left inset therefore pads the
                // right edge.
                int startInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).left;
                int endInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).right;
                // The bottom padding is replaced by the navigation bar inset on every dispatch,
                // whatever applyTop says.
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                int newTop = applyTop ? topInset : view.getPaddingTop();
                view.setPaddingRelative(startInset, newTop, endInset, bottomInset);
                return insets;
            }
        });
    }

    public static void applyToViewIds(View container, boolean useHorizontal, int... viewIds) {
        View[] targetViews = new View[viewIds.length];
        // Inside an Activity the ids are searched in the whole window, otherwise only under the
        // container. An id that is not found leaves a null entry in the array.
        boolean isActivity = container.getContext() instanceof Activity;
        if (isActivity) {
            Activity activity = (Activity) container.getContext();
            for (int i = 0; i < viewIds.length; i++) {
                targetViews[i] = activity.findViewById(viewIds[i]);
            }
        } else {
            for (int i = 0; i < viewIds.length; i++) {
                targetViews[i] = container.findViewById(viewIds[i]);
            }
        }
        applyToViews(container, useHorizontal, targetViews);
    }

    public static void applyToViews(View container, boolean useHorizontal, View... views) {
        // Containers that are not an InsetsAwareView are ignored, and no listener is added.
        if (container instanceof InsetsAwareView) {
            InsetsAwareView insetsView = (InsetsAwareView) container;
            for (View target : views) {
                insetsView.addInsetsListener(useHorizontal
                        ? new PaddingInsetsListener(target, true)
                        : new PaddingInsetsListener(target));
            }
        }
    }
}
