/*
 * Dialog asking for audio permission, whose content and allow button change with a stored "denied
 * forever" flag. onViewCreated wires the allow button and calls refreshState, which shows the
 * extra tip and relabels the button to open settings when that flag is set. A click on allow then
 * opens the app's system settings page or starts the runtime permission request, and every click
 * that passes the throttle dismisses the dialog. Theme tags are resolved in interpretTag, with
 * unknown tags passed to BaseDialog.
 */
package app.dialog2;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import app.player.common.PermissionUtil;
import app.player.common.VideoPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtils;

import java.util.Arrays;

public class AudioPermissionDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout tipContainer;
    private TextView allowButton;

    /**
     * Opens the system app-details settings screen for this package through the host activity; the
     * cast requires the host to be a BaseActivity.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ((BaseActivity) activity).getPackageName(), null));
        ((BaseActivity) activity).startActivity(intent);
    }

    /**
     * When the permission is neither denied forever nor missing, nothing happens here and the
     * click only dismisses the dialog.
     */
    private void onAllowClicked() {
        if (VideoPreferences.getInstance().isAudioPermissionDeniedForever()) {
            openAppSettings();
        } else if (!PermissionUtil.hasAudioPermission((BaseActivity) activity)) {
            PermissionUtil.requestAudioPermission((BaseActivity) activity);
        }
    }

    private void refreshState() {
        boolean deniedForever = VideoPreferences.getInstance().isAudioPermissionDeniedForever();
        if (tipContainer != null) {
            tipContainer.setVisibility(deniedForever ? View.VISIBLE : View.GONE);
        }
        if (allowButton != null) {
            allowButton.setText(deniedForever ? R.string.video_audio_open_settings : R.string.usb_allow);
        }
    }

    /**
     * The eight values are x/y radius pairs per corner; filling indices 0 to 3 rounds only the
     * first two corners by 20dp and leaves the rest square.
     */
    @Override
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(activity, 20.0F));
        return radii;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_audio_permission_tip, null);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("tButton".equals(tag)) {
            // Renders tButton as a rounded 40dp background from the theme accent colour and the
            // white_10 colour; returning true stops default handling of the tag.
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), getResources().getColor(R.color.white_10), DensityUtil.dp2px(activity, 40.0F)));
            return true;
        }
        if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            }
            return true;
        }
        if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xFF8F8F8F : 0x80FFFFFF);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by the throttle are dropped entirely, so the dialog stays open.
        if (!ClickThrottle.canClick()) return;
        if (v.getId() == R.id.allow) {
            onAllowClicked();
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allowButton = view.findViewById(R.id.allow);
        allowButton.setOnClickListener(this);
        tipContainer = view.findViewById(R.id.ll_tip2);
        refreshState();
    }
}
