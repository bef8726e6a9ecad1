/*
 * Runs the app's entry screen: it checks storage or media permission, runs one-time startup work
 * on a background executor, and then hands the launch intent to IntentDispatcher. bindView records
 * the start time and calls checkPermissions. The direct check, onActivityResult and
 * onPermissionsGranted all lead to proceedAfterPermission once permission is held. The result
 * comes back as an IntentResultEvent. Code 0 queues message 11, which shows the agreement and then
 * MainActivity. Codes 1 and 2 open a player or MainActivity right away and close this screen. The
 * single handler is also cleared by startMainActivity and onDestroy.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import dispatch.IntentDispatcher;

import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;
import app.player.common.MediaItemUtils;
import app.player.common.PermissionUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.drawable.AdManager;

import app.bus.Subscribe;

import event.IntentResultEvent;

import util.ActivityUtil;
import util.AppContext;
import executor.BackgroundExecutor;
import util.DeviceUtil;
import util.ToastUtil;

import dialog.AlertDialogs;

import media.MediaScanner;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
    private boolean backEnabled;
    /**
     * Taken from elapsedRealtime in bindView, so the minimum display time also counts time spent
     * on the permission dialog.
     */
    private long startTime;
    private Handler handler;

    public WelcomeActivity() {
        backEnabled = true;
        // Bound to the looper of the thread that builds the activity. Only message 11 does
        // anything; it runs the agreement-then-start path.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 11)
                    showAgreementThenStart();
            }
        };
    }

    private void checkPermissions() {
        // Either general storage access or every runtime permission from PermissionUtil lets
        // startup continue.
        if (PermissionUtil.hasStorageAccess(this) || permission.PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions())) {
            proceedAfterPermission();
        } else {
            AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(this);
            // On Android 13 and later, the request dialog's message is replaced with a
            // version-specific string resource.
            if (DeviceUtil.isAtLeastT())
                builder.message = getResources().getString(R.string.permission_video_ask_after_T);
            // Request code 12306 is also used by onActivityResult and by the settings dialog in
            // onPermissionsDenied, so every result comes back to this screen.
            permissions.PermissionRequest.Builder helper = new permissions.PermissionRequest.Builder(this, 12306, PermissionUtil.getPermissions());
            helper.setDialogBuilder(builder);
            permission.PermissionHelper.requestPermissions(helper.build());
        }
    }

    private void dispatchIntent(Intent intent) {
        // The dispatch is posted 500 ms later on the background executor and never runs inline on
        // the caller's thread.
        BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentDispatcher.dispatch(getApplicationContext(), intent);
            }
        }, 500L);
    }

    private void startMainActivity() {
        // Clears any pending message 11 so the agreement cannot open a second time after leaving
        // this screen.
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void showAgreementThenStart() {
        AdManager.showAgreement(this, new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        });
    }

    public void proceedAfterPermission() {
        // The flag is set before initData runs. A second call from another permission callback
        // therefore takes the else branch and only dispatches the intent.
        if (!AppContext.getInstance().isInitialized()) {
            AdManager.initAds(getApplicationContext());
            AppContext.getInstance().setInitialized(true);
            initData();
        } else {
            dispatchIntent(getIntent());
        }
    }

    @Override
    public boolean isNavigationBarWhite(Theme theme) {
        return true;
    }

    @Subscribe
    public void onIntentResult(IntentResultEvent event) {
        switch (event.getResultCode()) {
            case 0:
                // keep the welcome screen visible for at least 1500 ms since start
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                long minWait = 1500L;
                // Example: if the event arrives 400 ms after start, the delay is 1100 ms. At 2000
                // ms, max(0, -500) gives 0 and the message goes out at once.
                handler.sendEmptyMessageDelayed(11, Math.max(0, minWait - elapsed));
                break;
            case 1:
                // A single-item result opens the video player; anything else opens MainActivity.
                // Either way this screen then ends.
                boolean isSingle = event.isSingle();
                if (isSingle) {
                    VideoPlayActivity.launch(this, true, false);
                } else {
                    AndroidUtil.start(this, MainActivity.class);
                }
                AndroidUtil.end(this);
                break;
            case 2:
                ToastUtil.show(getApplicationContext(), R.string.music_not_scanned);
                AndroidUtil.start(this, MainActivity.class);
                AndroidUtil.end(this);
                break;
        }
    }

    private void initData() {
        executor.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The scan starts only while the settings report no earlier scan. The dispatch is
                // issued last, after the scan and theme preparation calls.
                if (!AppSettings.getInstance().isMediaScanned()) {
                    MediaScanner.getInstance().prepare();
                    MediaScanner.getInstance().scan(false);
                }
                ThemeManager.getInstance().getCurrentTheme().prepare(getApplicationContext());
                dispatchIntent(getIntent());
            }
        });
    }

    @Override
    public boolean allowAppOpenAdShown() {
        return false;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        AdManager.applyHideEnterAd(getIntent());
        startTime = SystemClock.elapsedRealtime();
        checkPermissions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A launch marked start_for_provider ends at once; returning true skips setting the
            // content view.
            if (getIntent().getBooleanExtra("start_for_provider", false)) {
                AndroidUtil.end(this);
                return true;
            }
        }
        // When this is not the task root, the app is already initialized and the intent is not a
        // play intent, the splash is skipped and MainActivity opens.
        if (!isTaskRoot() && AppContext.getInstance().isInitialized() && !MediaItemUtils.isPlayIntent(getIntent())) {
            AndroidUtil.start(this, MainActivity.class);
            finish();
            return true;
        }

        ActivityUtil.setupWindow(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12306) {
            // Checks again after returning from the settings screen; if permission is still
            // missing, the app closes.
            if (PermissionUtil.hasStorageAccess(this) || permission.PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions())) {
                proceedAfterPermission();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes straight to dispatch without repeating the permission check.
        dispatchIntent(intent);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        // With storage access already held, the denial is ignored. Otherwise a settings dialog is
        // shown, using the shared request code.
        if (PermissionUtil.hasStorageAccess(this)) return;
        com.lb.library.permission.PermissionSettingsDialog.Builder builder = new com.lb.library.permission.PermissionSettingsDialog.Builder(this);
        AlertDialogs.AlertDialogBuilder dlgBuilder = DialogBuilderFactory.create(this);
        if (DeviceUtil.isAtLeastT())
            dlgBuilder.message = getResources().getString(R.string.permission_video_ask_after_T)
                    + "\n" + getResources().getString(R.string.welcome_permission_tip);
        builder.setDialogBuilder(dlgBuilder);
        builder.setRequestCode(12306);
        builder.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        // The grant callback still checks again and falls back to the denied path if the
        // permissions are not all held.
        if (PermissionUtil.hasStorageAccess(this) || permission.PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions())) {
            proceedAfterPermission();
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }
}
