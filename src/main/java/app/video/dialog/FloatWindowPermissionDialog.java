/*
 * Asks the user to allow drawing over other apps. Ok, relabelled as allow, asks
 * OverlayPermissionHelper to open the system settings. If that works, it records that the dialog
 * was shown and closes; if not, it shows a toast and stays open. Cancel only closes.
 */
package app.video.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.common.OverlayPermissionHelper;
import util.AppContext;
import util.DensityUtil;
import util.ToastUtil;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.mine.videoplayer.R;

public class FloatWindowPermissionDialog extends BaseDialogFragment {

    @Override
    protected Drawable getBackgroundDrawable() {
        // Dark fill with 12dp rounded corners, converted to pixels through the application context
        // held by AppContext.
        GradientDrawable pDrawable = new GradientDrawable();
        pDrawable.setColor(0xFF454545);
        pDrawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 12));
        return pDrawable;
    }


    @Override
    protected float getWidthRatio() {
        return 0.7f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.layout_float_window_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView btnOk= view.findViewById(R.id.dialog_button_ok);
        btnOk.setText(R.string.usb_allow);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean result=OverlayPermissionHelper.openOverlayPermissionSettings(activity);
                if (result) {
                    // The shown flag is set only after the settings screen opened, so a failed
                    // attempt leaves it unset and the toast explains why the dialog stayed open.
                    OverlayPermissionHelper.setFloatDialogShown(true);
                    dismiss();
                }else {
                    ToastUtil.show(activity,R.string.open_permission_failed);
                }
            }
        });
    }
}
