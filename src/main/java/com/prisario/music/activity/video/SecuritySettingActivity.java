/*
 * Shows and changes the lock style and the lock timing stored in VideoPreferences.
 * updateSelections reads the stored values and marks one icon selected in the style group and one
 * in the timing group, and each change path calls it afterwards. Choosing a style needs an
 * existing password of that kind; otherwise LockActivity is opened with request 2020, and an OK
 * result refreshes the screen. Leaving through back or the toolbar reports RESULT_OK, and a
 * canceled lock check on resume reports RESULT_CANCELED and closes.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.common.RequestCodes;
import app.player.common.VideoPreferences;

import app.standby.ScreenStateTracker;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.theme.Theme;

import lock.LockTimeType;

import app.drawable.ShareUtils;

/**
 * 安全设置
 *
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView patternLockIcon;
    private ImageView numberLockIcon;
    private ImageView immediateLockIcon;
    private ImageView laterLockIcon;
    private ImageView leaveLockIcon;
    private TextView changeSecurityText;


    /**
     * Style 1 selects the number icon and any other value selects the pattern icon. For timing,
     * any stored value other than the immediate and after types selects the leave icon. The
     * security button text depends on whether secrecy already exists.
     */
    private void updateSelections() {

        if (VideoPreferences.getInstance().getLockStyle() == 1) {
            numberLockIcon.setSelected(true);
            patternLockIcon.setSelected(false);
        } else {
            numberLockIcon.setSelected(false);
            patternLockIcon.setSelected(true);
        }

        if (VideoPreferences.getInstance().getNewLockImmediately() == LockTimeType.TYPE_IMMEDIATELY.getValue()) {
            immediateLockIcon.setSelected(true);
            laterLockIcon.setSelected(false);
            leaveLockIcon.setSelected(false);
        } else if (VideoPreferences.getInstance().getNewLockImmediately() == LockTimeType.TYPE_AFTER.getValue()) {
            immediateLockIcon.setSelected(false);
            laterLockIcon.setSelected(true);
            leaveLockIcon.setSelected(false);
        } else {
            immediateLockIcon.setSelected(false);
            laterLockIcon.setSelected(false);
            leaveLockIcon.setSelected(true);
        }

        changeSecurityText.setText(ShareUtils.hasSecrecy() ? R.string.reset_secrecy : R.string.secrecy_setting);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("Setting_Arrow_Right".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isLightTheme() ? R.drawable.video_setting_arrow_right_white : R.drawable.video_setting_arrow_right_colorful);
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        CustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, getString(R.string.security_settings), R.drawable.vector_menu_back,
                v -> {
                    setResult(RESULT_OK);
                    AndroidUtil.end(this);
                });

        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternLockIcon = findViewById(R.id.pattern_lock_style_icon);

        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberLockIcon = findViewById(R.id.number_lock_style_icon);

        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        immediateLockIcon = findViewById(R.id.lock_immediately_icon);

        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        laterLockIcon = findViewById(R.id.lock_later_icon);

        findViewById(R.id.change_security_layout).setOnClickListener(this);
        leaveLockIcon = findViewById(R.id.lock_leave_icon);

        findViewById(R.id.lock_leave_layout).setOnClickListener(this);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);

        changeSecurityText = findViewById(R.id.change_security_text);

        findViewById(R.id.change_password_layout).setOnClickListener(this);

        // When the isLockImmediately flag is on and the update flag is not yet set, the timing is
        // stored as immediate and the update flag is set. This makes the conversion run at most
        // once.
        if (VideoPreferences.getInstance().isLockImmediately() && !VideoPreferences.getInstance().isLockUpdate()) {
            VideoPreferences.getInstance().setNewLockImmediately(LockTimeType.TYPE_IMMEDIATELY.getValue());
            VideoPreferences.getInstance().setLockUpdate(true);
        }

        updateSelections();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_security_settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            updateSelections();
        }

        if (requestCode == RequestCodes.LOCK && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pattern_lock_style_layout:
                if (!TextUtils.isEmpty(VideoPreferences.getInstance().getSafePassword())) {
                    VideoPreferences.getInstance().setLockStyle(0);
                    updateSelections();
                } else {
                    LockActivity.startVerify(this, 2020);
                }
                break;
            case R.id.number_lock_style_layout:
                if (!TextUtils.isEmpty(VideoPreferences.getInstance().getHidePassword())) {
                    VideoPreferences.getInstance().setLockStyle(1);
                    updateSelections();
                } else {
                    LockActivity.startVerify(this, 2020);
                }
                break;
            case R.id.lock_immediately_layout:
                if (VideoPreferences.getInstance().getNewLockImmediately() != LockTimeType.TYPE_IMMEDIATELY.getValue()) {
                    VideoPreferences.getInstance().setNewLockImmediately(LockTimeType.TYPE_IMMEDIATELY.getValue());
                    updateSelections();
                }
                break;
            case R.id.lock_later_layout:
                if (VideoPreferences.getInstance().getNewLockImmediately() != LockTimeType.TYPE_AFTER.getValue()) {
                    VideoPreferences.getInstance().setNewLockImmediately(LockTimeType.TYPE_AFTER.getValue());
                    updateSelections();
                }
                break;
            case R.id.lock_leave_layout:
                if (VideoPreferences.getInstance().getNewLockImmediately() != LockTimeType.TYPE_LEAVE.getValue()) {
                    VideoPreferences.getInstance().setNewLockImmediately(LockTimeType.TYPE_LEAVE.getValue());
                    updateSelections();
                }
                break;
            case R.id.change_security_layout:
                if (ShareUtils.hasSecrecy()) {
                    LockActivity.startResetSecurity(this, 2020);
                } else {
                    LockActivity.startSetSecurity(this, 2020);
                }
                break;
            case R.id.change_password_layout:
                LockActivity.startReset(this, 2020);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ScreenStateTracker.lockRequired){
            startActivityForResult(new Intent(this, LockActivity.class), RequestCodes.LOCK);
        }
    }
}
