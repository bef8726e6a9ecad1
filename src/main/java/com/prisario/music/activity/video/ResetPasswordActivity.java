/*
 * Hosts a pattern lock view for setting a new password and reports the outcome to the activity
 * that started it for a result. initView sets up the toolbar, registers this activity as the
 * LockView's completion listener, rebuilds the view and posts the LockManager binding to run after
 * the current UI work. onPasswordSaved then shows a toast, sets RESULT_OK, clears the lock flag
 * and finishes.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.standby.ScreenStateTracker;

import com.prisario.music.model.lock.LockView;
import com.prisario.music.model.lock.OnVerifyCompleteListener;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import lock.LockManager;

import util.ToastUtil;

/**
 * Hosts a LockView for entering a new pattern and returns RESULT_OK once the new one is confirmed
 * and saved.
 */
public class ResetPasswordActivity extends BaseActivity implements OnVerifyCompleteListener {

    private LockView lockView;
    private CustomToolbarLayout toolbarLayout;

    /**
     * The requestCode comes back to the calling activity's onActivityResult.
     */
    public static void start(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPasswordSaved() {
        ToastUtil.show(this, R.string.pwd_modify_success);
        setResult(Activity.RESULT_OK);
        // Clears the static lockRequired flag right after the new pattern is saved, before
        // finishing.
        ScreenStateTracker.lockRequired = false;
        AndroidUtil.end(this);
    }

    @Override
    public void onVerifySuccess() {

    }

    private void initView() {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.pattern_reset_pwd));
        this.lockView = (LockView) findViewById(R.id.lock_view);
        // Posting delays bindLockView until after this method returns, so the listener and
        // rebuildLayout below are already applied when LockManager receives the view.
        lockView.post(new Runnable() {
            @Override
            public void run() {
                LockManager.getInstance().bindLockView(ResetPasswordActivity.this.lockView);
            }
        });
        lockView.setOnVerifyCompleteListener(this);
        lockView.rebuildLayout();
    }

    @Override
    protected void bindView(View view, Bundle arg1) {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_resetpassword_layout;
    }
}
