/*
 * Asks for a permission the screen needs, in a dialog that back presses and outside touches cannot
 * close. Settings opens the permission settings and dismisses with finishOnDismiss cleared, while
 * Cancel dismisses with it set. The dismiss listener then finishes the host activity only when the
 * flag is set.
 */
package app.video.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.common.PermissionUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;
import util.AppContext;
import util.DensityUtil;

public class OpenVideoPermissionDialog extends BaseDialog {
    /**
     * Starts as true, so any dismissal that does not come from the Settings button finishes the
     * activity.
     */
    private boolean finishOnDismiss = true;

    public static OpenVideoPermissionDialog newInstance() {
        return new OpenVideoPermissionDialog();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The background is an opaque dark grey rectangle with 12 dp rounded corners, converted to
        // pixels for the current density.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xff262626);
        float radius = DensityUtil.dp2px(AppContext.getInstance().getContext(), 12.0F);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * Returning false here and from isCanceledOnTouchOutside leaves the two buttons as the only
     * way to close the dialog.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_open_video_permission_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.dialog_button_ok)).setText(R.string.settings);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            // Cleared before dismiss, so that the dismiss listener, which reads this flag, sees
            // false.
            finishOnDismiss = false;
            PermissionUtil.openPermissionSettings((BaseActivity) activity);
            dismiss();
        });

        TextView cancelView = view.findViewById(R.id.dialog_button_cancel);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> {
            finishOnDismiss = true;
            dismiss();
        });
        // Without the permission the screen is useless, so it closes unless the user went to settings.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnDismiss)
                    ((BaseActivity) activity).finish();
            }
        });
    }
}
