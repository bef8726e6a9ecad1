/*
 * Entry screen for an incoming view intent. Before the content is set, it runs startup setup,
 * passes the intent to AdManager and may show an ad; bindView then checks storage permission. Once
 * access exists, IntentHandler processes the intent, and the VideoIntentEvent that follows chooses
 * the next screen and closes this one. Request code 12306 links the permission request, the
 * settings dialog and onActivityResult.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import intent.IntentHandler;

import app.player.common.PermissionUtil;
import app.player.common.DialogBuilderFactory;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionSettingsDialog;
import com.mine.videoplayer.R;

import app.drawable.AdManager;

import app.bus.Subscribe;

import util.AppContext;
import util.DeviceUtil;
import util.ToastUtil;

import java.util.List;

import dialog.AlertDialogs;

import event.VideoIntentEvent;

import permission.PermissionHelper;
import permissions.PermissionRequest;

import startup.StartupHelper;

public class VideoPlayIntentActivity extends BaseActivity {
    private void checkPermissions() {
        // Either storage access or the full permission set is enough to start; otherwise
        // permission is requested, with the Android T message on devices at T or later.
        if (PermissionUtil.hasStorageAccess(this) || PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions())) {
            start();
        } else {
            AlertDialogs.AlertDialogBuilder params = DialogBuilderFactory.create(this);
            if (DeviceUtil.isAtLeastT()) {
                params.message = getResources().getString(R.string.permission_video_ask_after_T);
            }
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 12306, PermissionUtil.getPermissions());
            PermissionHelper.requestPermissions(builder.setDialogBuilder(params).build());
        }
    }

    public void start() {
        IntentHandler.handle(this, getIntent());
    }

    @Subscribe
    public void onIntentResult(VideoIntentEvent videoIntentEvent) {
        // Result 1 opens the video player for a video item and the main screen for anything else;
        // 2 reports an unscanned file and opens the main screen; 0 only ends this screen; any
        // other value returns and leaves it open.
        switch (videoIntentEvent.getResult()) {
            default:
                return;
            case 1:
                if (videoIntentEvent.getMediaItem().isVideo()) {
                    VideoPlayActivity.launch(this, true, false);
                } else {
                    AndroidUtil.start(this, MainActivity.class);
                }
                break;
            case 2:
                ToastUtil.show(getApplicationContext(), R.string.music_not_scanned);
                AndroidUtil.start(this, MainActivity.class);
                break;
            case 0:
        }
        AndroidUtil.end(this);
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        checkPermissions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_play_splash_activity;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        StartupHelper.init(this, bundle);
        AdManager.handleViewIntent(getIntent());
        // The ad is shown only when this is not the first activity and the AppContext flag is
        // still unset, and the flag is set right after.
        if ((!isFirstActivity()) && (!AppContext.getInstance().isAdShown())) {
            AdManager.showAd(this);
            AppContext.getInstance().setAdShown(true);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from the settings screen opened by the denial dialog: access is checked
        // again, and the screen either starts or finishes.
        if (requestCode == 12306) {
            if ((PermissionUtil.hasStorageAccess(this)) || (PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions()))) {
                start();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        // A denial is ignored if storage access is already present; otherwise a settings dialog
        // carries the same request code so its result returns to onActivityResult.
        if (PermissionUtil.hasStorageAccess(this)) {
            return;
        }
        PermissionSettingsDialog.Builder build = new PermissionSettingsDialog.Builder(this);
        AlertDialogs.AlertDialogBuilder params = DialogBuilderFactory.create(this);
        if (DeviceUtil.isAtLeastT()) {
            params.message = (getResources().getString(R.string.permission_video_ask_after_T) + "\n" + getResources().getString(R.string.welcome_permission_tip));
        }
        build.setDialogBuilder(params);
        build.setRequestCode(12306);
        build.build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // The grant is checked again against the whole permission set; if something is still
        // missing it is handled as a denial.
        if ((PermissionUtil.hasStorageAccess(this)) || (PermissionHelper.hasPermissions(this, PermissionUtil.getPermissions()))) {
            start();
            return;
        }
        onPermissionsDenied(requestCode, perms);
    }
}
