package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.mine.videoplayer.R;

import app.player.common.AppSettings;
import floatwindow.FloatWindowManager;
import permission.PermissionUtil;

/**
 * Settings row of the desktop lyric: shows whether it is on and switches the floating lyric
 * window; turning it on first asks for the overlay permission when it is missing.
 */
public class PreferenceRennoVioItemView extends PreferenceItemView {

    /** Request code of the overlay-permission request made from this row. */
    private static final int REQUEST_FLOAT_WINDOW = 20;

    public PreferenceRennoVioItemView(Context context) {
        this(context, null);
    }

    public PreferenceRennoVioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSwitchShown(true);
        setOnClickListener(v -> {
            boolean on = !isSelected();
            if (on && !PermissionUtil.hasPermission(getContext())) {
                if (getContext() instanceof Activity) {
                    PermissionUtil.requestPermissionWithMessage((Activity) getContext(),
                            getContext().getString(R.string.float_window_permission_tip), REQUEST_FLOAT_WINDOW);
                }
                return;
            }
            FloatWindowManager.getInstance().setShown(on);
            setSelected(on);
        });
        refreshState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lyric state lives in the player settings, not under the row's key.
        refreshState();
    }

    /** Shows whether the desktop lyric is on. */
    public void refreshState() {
        setSelected(AppSettings.getInstance().isLyricOnDesk());
    }
}
