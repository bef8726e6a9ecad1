/*
 * Stand-in for the maker's base library (com.prisario.base.activity): its bottom-sheet dialog.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog shown as a material bottom sheet. Subclasses give the content (createContentView,
 * kept in {@link #rootView}) and may style the sheet: background and corner radii, dim amount,
 * light or dark system bars, navigation bar colour and the sheet behaviour.
 *
 * @param <T> the host activity type, available as {@link #activity} (also {@link #hostActivity})
 */
public abstract class BaseBottomSheetDialog<T extends BActivity> extends BDialogFragment {
    protected T activity;
    protected T hostActivity;
    protected View rootView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Whether the sheet takes its look (background, bars) from the hooks below. */
    public boolean isThemeSupported() {
        return false;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /** True for a light sheet: dark navigation bar buttons. */
    public boolean isLightStyle() {
        return false;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /** Radii for the background (8 values as for GradientDrawable), or null to keep them. */
    protected float[] getCornerRadii() {
        return null;
    }

    /** Navigation bar colour while the sheet shows; 0 keeps the activity's colour. */
    public int getNavigationBarColor() {
        return 0;
    }

    /** Configures the sheet behaviour; by default a landscape or full-screen sheet opens expanded. */
    protected void setupBehavior(BottomSheetBehavior behavior, boolean landscape, boolean fullscreen) {
        if (landscape || fullscreen) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) super.activity;
        hostActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            rootView = view;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        Window window = dialog.getWindow();
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (isThemeSupported() && window != null) {
            window.setDimAmount(getDimAmount());
            int navigationColor = getNavigationBarColor();
            if (navigationColor != 0 && Build.VERSION.SDK_INT >= 21) {
                window.setNavigationBarColor(navigationColor);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (isLightStyle()) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        }
        if (sheet != null) {
            Drawable background = isThemeSupported() ? getBackgroundDrawable() : null;
            if (background != null) {
                float[] radii = getCornerRadii();
                if (radii != null && background instanceof GradientDrawable) {
                    background = background.mutate();
                    ((GradientDrawable) background).setCornerRadii(radii);
                }
                sheet.setBackground(background);
            }
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean fullscreen = activity != null
                    && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            setupBehavior(BottomSheetBehavior.from(sheet), landscape, fullscreen);
        }
    }

}
