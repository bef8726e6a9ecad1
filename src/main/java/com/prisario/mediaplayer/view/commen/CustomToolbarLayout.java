package com.prisario.mediaplayer.view.commen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mine.videoplayer.R;

/**
 * Title bar of the app's screens: a space as tall as the status bar (when the window draws under
 * it) above an androidx Toolbar. setup(...) makes the toolbar the activity's action bar (so its
 * options menu shows there), sets the title and the navigation button.
 */
public class CustomToolbarLayout extends LinearLayout {

    private final View statusSpace;
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getTag() == null) {
            // The theme code styles views by tag; this one styles the toolbar.
            setTag("CustomToolbarLayout");
        }
        statusSpace = new View(context);
        addView(statusSpace, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        toolbar = new Toolbar(context);
        int height = resolveActionBarSize(context);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The space takes the status bar's height only when the window lays out under it; a
        // normal window reports no top inset here.
        ViewCompat.setOnApplyWindowInsetsListener(statusSpace, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params.height != top) {
                params.height = top;
                v.setLayoutParams(params);
            }
            return insets;
        });
    }

    private static int resolveActionBarSize(Context context) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return android.util.TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return Math.round(56 * context.getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The view standing in for the status bar above the toolbar. */
    public View getStatusSpace() {
        return statusSpace;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /** Title from a string resource; the navigation button goes back. */
    public void setup(Context context, int titleRes) {
        setup(context, context.getString(titleRes));
    }

    /** Title text; the navigation button goes back (the activity's onBackPressed). */
    public void setup(Context context, String title) {
        setup(context, title, R.drawable.vector_menu_back, v -> {
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        });
    }

    /**
     * Makes the toolbar the action bar of the activity (when the context is an AppCompatActivity)
     * with the title (null for none) and a navigation icon (0 for none) that runs the click
     * listener.
     */
    public void setup(Context context, String title, int navigationIcon, View.OnClickListener navigationListener) {
        toolbar.setTitle(title == null ? "" : title);
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(title != null);
            }
        }
        if (navigationIcon != 0) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(navigationListener);
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }
}
