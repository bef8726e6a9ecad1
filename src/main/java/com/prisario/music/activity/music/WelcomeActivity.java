/*
 * Serves as the launch screen and carries startup through a fixed order. The privacy policy is
 * shown and accepted first, then storage permission is granted, then first-launch setup runs, and
 * finally the launch intent is handed to IntentHandler. The outcome comes back as a ScanEvent in
 * onIntentResult, which decides where the user goes next: the main screen, the video player, or a
 * toast followed by the main screen. startTime and the handler work together so the splash stays
 * up for at least 1500 ms before the main screen opens on the normal path. onPreInit can end the
 * activity before any of this starts.
 */
package com.prisario.music.activity.music;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.util.AppStartup;
import com.prisario.music.util.SettingsUtil;
import com.prisario.privacy.PrivacyPolicyCallback;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.prisario.privacy.PrivacyPolicyHelper;
import com.lb.library.AndroidUtil;
import com.lb.library.ApplicationState;
import util.ToastUtil;
import com.lb.library.permission.PermissionRequestInfo;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialog;
import com.mine.videoplayer.R;

import media.core.music.event.result.ScanEvent;
import intent.IntentHandler;
import media.core.music.model.loader.MediaLibraryLoader;
import media.core.music.util.ActivityHelper;
import media.core.music.util.IntentUtil;
import audio.PlayerSettings;
import app.theme.ThemeManager;

import java.util.List;

public class WelcomeActivity extends BaseMediaActivity {

    /**
     * Holds the only permission this screen gates on. It is checked again at each stage: the first
     * request, the permission callback, and the return from the settings screen.
     */
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private boolean backPressEnabled = true;
    /**
     * Set once in onInitView from elapsedRealtime, which counts from boot and ignores wall-clock
     * changes. onIntentResult measures the time spent on the splash against it.
     */
    private long startTime;

    /**
     * Bound to the looper of the thread that builds the activity, so handleMessage runs there.
     * Only message 11 is acted on. It is queued by onIntentResult and cleared by startMainActivity
     * and onRelease.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                WelcomeActivity.this.startMainAfterDelay();
            }
        }
    };

    /**
     * Runs once storage access is known to be granted. On the first pass in the process,
     * ApplicationState is not yet initialized, so it runs first-launch setup, sets the flag so
     * later calls skip this branch, and moves library work to a background thread. Later calls,
     * for example after the settings screen returns, only dispatch the current intent, and they do
     * so on the calling thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void onStoragePermitted() {
        if (!ApplicationState.getInstance().isInitialized()) {
            AppStartup.initFirstLaunch(getApplicationContext());
            ApplicationState.getInstance().setInitialized(true);
            initInBackground();
        } else {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onPermissionsChanged(int requestCode, List<String> list) {
        // Checks the whole permission array again rather than trusting the list passed in, so
        // startup continues only when storage access is actually held.
        if (PermissionUtil.hasPermissions(this, storagePermissions)) {
            onStoragePermitted();
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }

    private void requestStoragePermission() {
        if (!PermissionUtil.hasPermissions(this, storagePermissions)) {
            // Request code 12306 is reused by the settings dialog and by onActivityResult so every
            // path comes back to the same check. The rationale text is shown by the permission
            // helper before asking.
            PermissionRequestInfo.Builder builder = new PermissionRequestInfo.Builder(this, 12306, storagePermissions);
            builder.setRationale(SettingsUtil.getPermissionRationale(this));
            PermissionUtil.requestPermissions(builder.build());
        } else {
            onStoragePermitted();
        }
    }

    private void handleIntent(Intent intent) {
        IntentHandler.handle(getApplicationContext(), intent);
    }

    private void initInBackground() {
        new Thread() {
            @Override
            public void run() {
                // The flag is read once into a local. The second test then still sees the original
                // value after setFirstStart(false), so a first start scans the media and does not
                // also load it.
                boolean isFirstStart = PlayerSettings.getInstance().isFirstStart();
                if (isFirstStart) {
                    MediaLibraryLoader.getInstance().scanMedia(getApplicationContext());
                    PlayerSettings.getInstance().setFirstStart(false);
                }
                if (!isFirstStart) {
                    MediaLibraryLoader.getInstance().loadMedia();
                }
                // Runs on the worker thread only after the scan or load has returned, so the
                // intent is handled with the media library already filled.
                handleIntent(getIntent());
            }
        }.start();
    }

    private void startMainActivity() {
        // Drops any message 11 still queued so the main screen cannot be started twice. The
        // activity is then ended.
        this.handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void startMainAfterDelay() {
        AppStartup.runAfterSplash(this, new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        });
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        AppStartup.handleLaunchIntent(getIntent());
        // Taken before the privacy dialog is shown, so time spent reading the policy counts toward
        // the 1500 ms splash minimum.
        startTime = SystemClock.elapsedRealtime();

        // In both branches the permission request, the post-privacy init and the analytics call
        // run in the same order. When the policy is shown, none of them runs until the user
        // accepts it.
        if (PrivacyPolicyHelper.shouldShow(this)) {
            PrivacyPolicyHelper.show(this, (ViewGroup) findViewById(R.id.layout_privacy_policy), true, ThemeManager.getInstance().getCurrentTheme().getStyle(), new PrivacyPolicyCallback() {
                @Override
                public PrivacyPolicyConfig getConfig() {
                    PrivacyPolicyConfig config = new PrivacyPolicyConfig();
                    config.setAssetName("AppPrivacy.txt");
                    config.setUrl("https://docs.example/AppPrivacy.txt");
                    return config;
                }

                @Override
                public void onAccepted() {
                    requestStoragePermission();
                    AppStartup.initAfterPrivacy(getApplicationContext());
                    FirebaseAnalytics.getInstance(WelcomeActivity.this);
                }
            });
        } else {
            requestStoragePermission();
            AppStartup.initAfterPrivacy(getApplicationContext());
            FirebaseAnalytics.getInstance(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        SettingsDialog.Builder builder = new SettingsDialog.Builder(this);
        builder.setRationale(SettingsUtil.getPermissionRationale(this));
        // Uses the same code as the original request so that leaving the settings screen arrives
        // in onActivityResult and storage access is rechecked there.
        builder.setRequestCode(12306);
        builder.build().show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean onPreInit(Bundle savedInstanceState) {
        // A launch marked start_for_provider ends at once. A launch that is not the task root,
        // after setup is done and with no play intent, forwards to MainActivity instead of showing
        // the splash again. Only the last branch carries on with normal creation.
        if (getIntent() != null && getIntent().getBooleanExtra("start_for_provider", false)) {
            AndroidUtil.end(this);
            return true;
        } else if (!isTaskRoot() && ApplicationState.getInstance().isInitialized() && !IntentUtil.isPlayIntent(getIntent())) {
            AndroidUtil.start(this, MainActivity.class);
            finish();
            return true;
        } else {
            ActivityHelper.onActivityCreate(this);
            return super.onPreInit(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A second refusal, after the user has been sent to settings, closes the screen instead of
        // asking again.
        if (requestCode == 12306) {
            if (PermissionUtil.hasPermissions(this, storagePermissions)) {
                onStoragePermitted();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.backPressEnabled) {
            super.onBackPressed();
        }
    }

    // Receives the outcome of handling the launch intent from the event bus.
    @d.b.a.h
    public void onIntentResult(ScanEvent event) {
        // State 0 waits out the splash. State 1 opens the player that matches the item's type.
        // State 2 warns and opens the main screen. Any other state does nothing.
        switch (event.getState()) {
            case 0:
                // Pads the splash to at least 1500 ms. With 400 ms already spent, the message
                // waits 1100 ms. With 2000 ms spent, 1500 − 2000 = −500, which max turns into 0,
                // so it is sent at once.
                handler.sendEmptyMessageDelayed(11, Math.max(0, 1500 - (SystemClock.elapsedRealtime() - startTime)));
                break;
            case 1:
                // Video items go straight to the video player, and all other items open
                // MainActivity. In both cases the welcome screen ends right after.
                if (event.getMediaItem().isVideo()) {
                    VideoPlayActivity.launch(this, true);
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that reach the already-running screen are dispatched the same way, without
        // repeating the permission or setup steps.
        handleIntent(intent);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Clears the pending message 11 so the delayed start does not fire after the activity has
        // been released.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
