/*
 * Helpers for toolbar appearance: the status bar height, a two-line auto-sized title, and theme
 * colors for the toolbar and everything inside it. The title view is a private Toolbar field
 * reached by reflection, so both title helpers quietly do nothing if it cannot be read.
 * tintToolbar sets the title and subtitle colors at once and defers tintChildViews until after
 * layout. tintChildViews mutates the menu icons, then walks the view tree breadth-first. Tagged
 * views are themed through ThemeManager and untagged image and text views are tinted directly. A
 * view tagged "ignore" is skipped together with everything below it.
 */
package app.player.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import app.theme.Theme;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import util.Logger;
import util.ViewUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;

public abstract class ToolbarUtils {

    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero identifier means the platform dimension was not found, so 25dp converted to
        // pixels is used instead.
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : DensityUtil.dp2px(context, 25.0f);
    }

    /**
     * Returns null when the field does not exist, has not been set yet, or cannot be read.
     * Failures are logged, not thrown, so callers only need a null check.
     */
    public static AppCompatTextView getTitleTextView(Toolbar toolbar) {
        try {
            // The title view is a private field of Toolbar, so it is read via reflection
            Field declaredField = Toolbar.class.getDeclaredField("mTitleTextView");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(toolbar);
            if (obj != null) {
                return (AppCompatTextView) obj;
            }
            return null;
        } catch (Exception e) {
            Logger.d("ToolbarUtils", e);
            return null;
        }
    }

    /**
     * The work is deferred to the next pre-draw pass so the title view exists and has a measured
     * text size when it is adjusted.
     */
    public static void autoSizeTitle(Toolbar toolbar) {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this a one-shot, so the auto-size setup is not
                // repeated on every frame.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                TextView titleTextView = getTitleTextView(toolbar);
                if (titleTextView != null) {
                    titleTextView.setSingleLine(false);
                    titleTextView.setMaxLines(2);
                    // A non-positive result means auto-sizing is not configured yet, so the
                    // title's current pixel size becomes the upper bound.
                    int maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(titleTextView);
                    if (maxTextSize <= 0) {
                        maxTextSize = (int) titleTextView.getTextSize();
                    }
                    // The title may shrink by up to 2dp in steps of half that amount. For example,
                    // at a density of 2 the range is 4px, so a 40px title varies between 36px and
                    // 40px in 2px steps. The last argument 0 is the pixel unit.
                    int sizeRange = DensityUtil.dp2px(toolbar.getContext(), 2.0f);
                    try {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, 1);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, maxTextSize - sizeRange, maxTextSize, sizeRange / 2, 0);
                        // Setting the line height to the text size keeps the two allowed lines
                        // tightly packed within the toolbar height.
                        TextViewCompat.setLineHeight(titleTextView, (int) titleTextView.getTextSize());
                    } catch (Exception e) {
                        Logger.d("ToolbarUtils", e);
                    }
                }
                // Returning false cancels this draw pass, so the next frame is drawn with the new
                // title settings.
                return false;
            }
        });
    }

    public static void tintToolbar(Toolbar toolbar, Theme theme) {
        toolbar.setTitleTextColor(theme.getTitleTextColor());
        toolbar.setSubtitleTextColor(theme.getTitleSecondaryTextColor());
        // Child views are tinted after the next layout, so views the toolbar adds during layout
        // are included.
        ViewUtils.runAfterLayout(toolbar, new Runnable() {

            @Override
            public void run() {
                tintChildViews(toolbar, theme);
            }
        });
    }

    public static void tintChildViews(Toolbar toolbar, Theme theme) {
        tintMenuIcons(toolbar);
        // Breadth-first walk over the toolbar's view hierarchy
        LinkedList linkedList = new LinkedList();
        linkedList.add(toolbar);
        while (!linkedList.isEmpty()) {
            ViewGroup viewGroup = (ViewGroup) linkedList.removeFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                Object tag = childAt.getTag();
                // The ViewGroup check sits inside this branch, so an "ignore" view's descendants
                // are never queued or themed.
                if (!"ignore".equals(tag)) {
                    if (tag != null) {
                        // Any other tag hands theming to ThemeManager, but the view's children are
                        // still visited below.
                        ThemeManager.getInstance().applyTheme(childAt, theme, null, tag);
                    } else if (childAt instanceof ImageView) {
                        ViewUtils.setBackground(childAt, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                        ImageViewCompat.setImageTintList((ImageView) childAt, ColorStateList.valueOf(theme.getItemTextColor()));
                    } else if ((childAt instanceof TextView) && childAt.getId() != 0) {
                        TextView textView = (TextView) childAt;
                        ViewUtils.setBackground(childAt, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                        textView.setTextColor(theme.getItemTextColor());
                        Drawable[] compoundDrawables = textView.getCompoundDrawables();
                        boolean tinted = false;
                        for (Drawable drawable : compoundDrawables) {
                            if (drawable != null) {
                                // Wrapping and mutating gives this drawable its own state, so the
                                // tint does not leak into other views that share the same
                                // drawable.
                                DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), theme.getItemTextColor());
                                tinted = true;
                            }
                        }
                        // The tinted drawables are set back on the view so it redraws with them.
                        // This happens only when at least one drawable was present.
                        if (tinted && compoundDrawables.length == 4) {
                            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                        }
                    }
                    if (childAt instanceof ViewGroup) {
                        linkedList.add((ViewGroup) childAt);
                    }
                }
            }
        }
    }

    /**
     * Mutates each menu icon so it has its own state, and swaps it onto the item only when mutate
     * returned a different instance. No color is applied here.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable mutate = icon.mutate();
                    if (icon != mutate) {
                        item.setIcon(mutate);
                    }
                }
            }
        }
    }
}
