/*
 * Shows the audio permission prompt. Its single button either asks for the audio permission
 * through PermissionUtil or, once VideoPreferences records a permanent denial, opens this app's
 * page in system settings. updateTipVisibility reads that same flag to switch the extra tip and
 * the button label; it runs from initViews and again whenever a ProxyEvent reports the permission
 * as not granted. A granted event starts a media scan instead.
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.common.PermissionUtil;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import event.ProxyEvent;
import app.bus.Subscribe;
import media.MediaScanner;
import app.theme.Theme;
import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;

public class AudioPermissionFragment extends BaseFragment implements View.OnClickListener {
    private TextView allowView;
    private LinearLayout tipLayout;

    public static AudioPermissionFragment newInstance() {
        return new AudioPermissionFragment();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI carrying this app's package name makes the settings intent open
        // this app's details page rather than the general settings list.
        intent.setData(Uri.fromParts("package", ((BaseActivity) activity).getPackageName(), null));
        ((BaseActivity) activity).startActivity(intent);
    }

    private void allowPermission() {
        // A runtime request can't show a dialog after a permanent denial, so in that case the only
        // route left is the settings screen.
        if (!VideoPreferences.getInstance().isAudioPermissionDeniedForever()) {
            PermissionUtil.requestAudioPermission((BaseActivity) activity);
        } else {
            openAppSettings();
        }
    }

    private void updateTipVisibility() {
        boolean deniedForever = VideoPreferences.getInstance().isAudioPermissionDeniedForever();
        // This can run from the event handler, so the views may not have been set by initViews yet.
        if (tipLayout != null) {
            // The tip is shown only in the permanently denied case, when the user has to act in
            // settings.
            tipLayout.setVisibility(deniedForever ? View.VISIBLE : View.GONE);
        }
        if (allowView != null) {
            // The label matches what allowPermission will do on the next click.
            allowView.setText(deniedForever ? R.string.video_audio_open_settings : R.string.usb_allow);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_audio_permission_tip;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        setHasOptionsMenu(true);
        CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup((BaseActivity) activity, ((BaseActivity) activity).getString(R.string.video_left_menu_audio), 0, null);

        allowView = (TextView) view.findViewById(R.id.allow);
        allowView.setOnClickListener(this);
        tipLayout = (LinearLayout) view.findViewById(R.id.ll_tip2);
        updateTipVisibility();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged "tButton" get a rounded accent-colored background with a 40dp radius; every
        // other tag goes to the base theming.
        if ("tButton".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), getResources().getColor(R.color.white_10), DensityUtil.dp2px(activity, 40.0f)));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Subscribe
    public void onAudioPermissionChanged(ProxyEvent event) {
        // A refusal may have just turned into a permanent denial, so the tip and label are
        // refreshed.
        if (!event.isGranted()) {
            updateTipVisibility();
        } else {
            MediaScanner.getInstance().startScan(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped so that one press does not fire several permission
        // requests or settings launches.
        if (!ClickThrottle.canClick()) {
            return;
        }
        if (v.getId() == R.id.allow) {
            allowPermission();
        }
    }
}
