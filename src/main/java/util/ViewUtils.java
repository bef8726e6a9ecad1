package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Null-safe helpers for common view changes: background, selection, tint, visibility and the
 * enabled state of whole view trees.
 */
public final class ViewUtils {
    /** Alpha of a view tree that is switched off with setViewEnabled. */
    private static final float DISABLED_ALPHA = 0.4f;

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static boolean isSelected(View view) {
        return view != null && view.isSelected();
    }

    /**
     * Tints the image of the view with one colour.
     */
    public static void setImageTint(ImageView view, int color) {
        if (view != null) {
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * Hidden views are GONE, so they take no room in the layout.
     */
    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Invisible views keep their room in the layout.
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Enables or disables the view and all of its descendants; a disabled tree is drawn faded.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        setEnabledRecursive(view, enabled);
    }

    private static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Runs the task once, after the view's next layout pass (at once when the view is already
     * laid out and no layout is pending).
     */
    public static void runAfterLayout(final View view, final Runnable task) {
        if (view == null || task == null) {
            return;
        }
        if (view.getWidth() > 0 && !view.isLayoutRequested()) {
            task.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }
}
