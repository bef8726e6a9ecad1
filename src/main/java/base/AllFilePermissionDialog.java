/*
 * Bottom sheet that asks the user to grant all-files access. It inflates a two-button layout and
 * draws its own dark rounded background. Either button closes the sheet, and the allow button
 * first starts the access request on the host activity.
 */
package base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.common.PermissionUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import util.AppContext;
import util.DensityUtil;

public class AllFilePermissionDialog extends ThemedBottomSheetDialog implements View.OnClickListener {



    public static AllFilePermissionDialog newInstance() {
        AllFilePermissionDialog fragment = new AllFilePermissionDialog();
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the layout's root layout params are not applied, and the sheet
        // container sizes the view.
        View view = inflater.inflate(R.layout.bottom_manage_all_file_permission_layout, null);
        view.findViewById(R.id.permission_allow_button).setOnClickListener(this);
        view.findViewById(R.id.permission_cancel_button).setOnClickListener(this);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // A fixed dialog color with a 12dp radius on all four corners, independent of the current
        // theme, to match isLightStyle returning false.
        drawable.setColor(((BaseActivity) activity).getResources().getColor(R.color.play_dialog_background_color));
        drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getApplication(), 12));
        return drawable;
    }


    @Override
    public boolean isLightStyle() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.permission_allow_button:
                // There is no break, so after the request starts this case falls through to
                // dismiss and both buttons close the dialog.
                PermissionUtil.requestAllFilesAccess(activity, 111);
            case R.id.permission_cancel_button:
                dismiss();
                break;
        }
    }

}
