/*
 * Night variant of DayTheme with solid dark backgrounds and no background image. loadBackground
 * reports success without loading anything, and getActivityBackground returns a flat color, so
 * drawing here does not depend on the inherited path or cached bitmap. getType returns 99, the
 * value DayTheme.copy checks to build this class; copy, equals and the text colors are inherited.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.mine.videoplayer.R;

import res.DrawableLoader;

import util.AppContext;
import util.DensityUtil;

public class NightTheme extends DayTheme {

    @Override
    public boolean isNightTheme() {
        return true;
    }

    @Override
    public boolean isDarkPopupMenu() {
        return true;
    }

    @Override
    public boolean loadBackground(Context context) {
        return true;
    }

    @Override
    public Drawable getActivityBackground() {
        return new ColorDrawable(0xff222222);
    }

    /**
     * Stays false as in DayTheme, so isLightTitleBar and the white-theme checks in
     * ThemeTagInterpreter take their non-white branches.
     */
    @Override
    public boolean isWhiteTheme() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public Drawable getDialogBackground() {
        GradientDrawable backgroundNight = new GradientDrawable();
        backgroundNight.setColor(0xff222222);
        backgroundNight.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 12));
        return backgroundNight;
    }

    @Override
    public int getDialogColor() {
        return 0xff222222;
    }

    @Override
    public Drawable getPanelBackground() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable getPopupMenuBackground() {
        return DrawableLoader.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_menu_night_bg);
    }

    @Override
    public boolean hasBackgroundImage() {
        return false;
    }

}
