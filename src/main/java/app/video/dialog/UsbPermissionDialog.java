/*
 * Prompts the user to pick a directory through the system document-tree picker, shown as a content
 * dialog with a picture and a confirm button. Confirm launches the picker from the activity with
 * request code 42 and closes the dialog, so the result goes to the activity. Text colours and the
 * popup background follow the current theme through interpretTag.
 */
package app.video.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.appwall.view.SquareImageView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseContentDialog;
import com.prisario.music.model.theme.GradientColorTheme;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.DayTheme;
import util.DensityUtil;
import util.ViewUtils;

public class UsbPermissionDialog extends BaseContentDialog implements View.OnClickListener {

    private View view;

    public static UsbPermissionDialog newInstance() {
        return new UsbPermissionDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = ((BaseActivity) activity).getLayoutInflater().inflate(R.layout.dialog_usb_permission_layout, null);
        SquareImageView imageView = view.findViewById(R.id.square_image);
        imageView.setRatio(0.53f);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        int radius = DensityUtil.dp2px(activity, 20);
        GradientDrawable drawable = new GradientDrawable();
        // Radii come as x/y pairs per corner, starting at the top left and going clockwise, so the
        // top corners are rounded by 20 dp and the bottom corners are square.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setColor(Color.TRANSPARENT);
        return drawable;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogSkinBackground".equals(tag)) {
            Drawable drawableObject;
            // Gradient themes use a dark background at night and their popup background otherwise,
            // and day themes use their popup background. Any other theme leaves the view untouched
            // but still counts the tag as handled.
            if (theme instanceof GradientColorTheme) {
                GradientColorTheme gradientColorTheme = (GradientColorTheme) theme;
                drawableObject = gradientColorTheme.isNightTheme() ? gradientColorTheme.createDarkBackground() : gradientColorTheme.getPopupBackground();
            } else if (theme instanceof DayTheme) {
                drawableObject = ((DayTheme) theme).getPopupBackground();
            } else {// 其他主题
                return true;
            }
            ViewUtils.setBackground(view, drawableObject);
            return true;
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isNightTheme() ? Color.WHITE : Color.BLACK);
            }
            return true;
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isNightTheme() ? 0x80ffffff : 0xff8f8f8f);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            ((BaseActivity) activity).startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 42);
            dismiss();
        }
    }
}
