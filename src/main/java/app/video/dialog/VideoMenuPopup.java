/*
 * Overflow-menu popup for video screens. It is placed under its anchor with its trailing edge
 * lined up to the anchor, using a mirrored formula for right-to-left locales. The bar visibility
 * and item background rules match the list popup.
 */
package app.video.dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.popup.MenuItem2;
import popup.SubMenuDialog;
import app.theme.Theme;
import util.ColorUtil;
import util.DensityUtil;
import util.LocaleUtil;
import util.ViewUtils;

public abstract class VideoMenuPopup extends SubMenuDialog {
    public VideoMenuPopup(BaseActivity context, boolean hasIcon) {
        super(context, hasIcon);
    }

    @Override
    protected int[] getAnchorLocation(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);

        if (LocaleUtil.isRtl(activity)) {
            // In right-to-left locales the popup ends at the anchor's left edge, pushed 12 dp back
            // toward the anchor.
            location[0] = location[0] - contentView.getWidth() + DensityUtil.dp2px(activity, 12.0F);
        } else {
            // In left-to-right locales the popup's right edge meets the anchor's right edge and
            // then moves 12 dp further right. Example: anchor x=300, width 48, content width 200,
            // and 12 dp = 36 px at density 3, giving 300+48-200+36 = 184.
            location[0] = location[0] + v.getWidth() - contentView.getWidth() + DensityUtil.dp2px(activity, 12.0F);
        }

        // The top of the popup sits on the anchor's bottom edge, with no overlap.
        location[1] = location[1] + v.getHeight();
        return location;
    }

    @Override
    protected boolean isNavigationBarShown() {
        return !(((BaseActivity) activity).isImmersiveNavigationBar());
    }

    @Override
    protected boolean isStatusBarShown() {
        return !(((BaseActivity) activity).isImmersiveNavigationBar());
    }

    @Override
    protected void applyBackgroundStyle(View view, MenuItem2 item, Theme theme) {
        int color = theme.getPopupItemColor();
        ViewUtils.setBackground(view, item.isSelected() ? ColorUtil.createPressedSelector(0, 0) : ColorUtil.createPressedSelector(0, color));
    }
}
