/*
 * Base for bottom sheets that follow the app theme. The background and the light or dark style
 * come from the current theme, and tagged views are recolored through interpretTag whenever
 * onThemeChanged runs. After the view is created, the current theme is applied once and the dialog
 * registers with AudioController. That registration is removed in onDestroyView.
 */
package base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.player.AudioController;
import com.prisario.base.activity.BaseBottomSheetDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseActivityCallback;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

public abstract class ThemedBottomSheetDialog extends BaseBottomSheetDialog<BaseActivity> implements ThemeTagListener, BaseActivityCallback {

    @Override
    public final boolean isThemeSupported() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        // A half-opaque dim behind the sheet.
        return 0.5f;
    }

    @Override
    public boolean isLightStyle() {
        return ThemeManager.getInstance().getCurrentTheme().isLightTheme();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Handles no tags by default; subclasses return true for the tags they recolor.
        return false;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Skipped until rootView is set, so a call made before the content view exists does
        // nothing.
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme,  this);
        }
    }

    @Override
    public void onCustomEvent(Object arg) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, mirroring the registration made in onViewCreated.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
