/*
 * Drop-down popup for video list screens. The menu spans from the window's left edge and opens
 * just below the anchor view. Whether the bars count as shown depends on the activity's immersive
 * navigation flag. Item backgrounds depend on the item's selected state.
 */
package app.video.dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.popup.MenuItem2;
import popup.SubMenuDialog;
import app.theme.Theme;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtils;
import util.ViewUtils;

public abstract class VideoListPopup extends SubMenuDialog {
    public VideoListPopup(BaseActivity context, boolean hasIcon) {
        super(context, hasIcon);
    }

    @Override
    protected int[] getAnchorLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The x coordinate is forced to 0, so the popup always starts at the window's left edge
        // and the anchor's horizontal position is ignored.
        location[0] = 0;
        if (!ScreenUtils.isLandscape(activity)) {
            // In portrait the popup moves up by 8 raw pixels so it overlaps the anchor's bottom.
            // In landscape it moves up by 5 dp instead. For example, an anchor at y=100 with
            // height 48 gives y=140 in portrait.
            location[1] = location[1] + view.getHeight() - 8;
        } else {
            location[1] = location[1] + view.getHeight() - DensityUtil.dp2px(activity, 5.0F);
        }
        return location;
    }

    @Override
    protected boolean isNavigationBarShown() {
        // The navigation bar and the status bar are both judged from the same
        // isImmersiveNavigationBar flag.
        return !(((BaseActivity) activity).isImmersiveNavigationBar());
    }

    @Override
    protected boolean isStatusBarShown() {
        return !(((BaseActivity) activity).isImmersiveNavigationBar());
    }

    @Override
    protected void applyBackgroundStyle(View view, MenuItem2 item, Theme theme) {
        int color = theme.getPopupItemColor();
        // A selected item gets a selector built with 0 for both arguments. Other items pass the
        // theme's popup item color as the second argument.
        ViewUtils.setBackground(view, item.isSelected() ? ColorUtil.createPressedSelector(0, 0) : ColorUtil.createPressedSelector(0, color));
    }
}
