/*
 * Opens a view intent for media once the permission checked by PermissionUtil is held. Handling
 * starts on every resume with that permission, or when a granted ProxyEvent arrives from the
 * permission fragment. IntentHandler then answers with an IntentResultEvent, whose code decides
 * whether to open the player, show a toast or simply finish.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.drawable.AdManager;
import app.main.AudioPermissionFragment;
import app.player.common.PermissionUtil;
import intent.IntentHandler;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import event.ProxyEvent;
import app.bus.Subscribe;
import event.IntentResultEvent;
import util.AppContext;
import util.ToastUtil;
import startup.ThemeInitializer;

public class MusicIntentActivity extends BaseActivity {

    private FrameLayout permissionTip;

    @Subscribe
    public void onAudioPermissionChanged(ProxyEvent event) {
        if (event.isGranted()) {
            IntentHandler.handle(this, getIntent());
        }
    }

    @Subscribe
    public void onIntentResult(IntentResultEvent event) {
        // Codes 0, 1 and 2 finish the activity: code 1 first opens MusicPlayActivity for audio
        // items only, and code 2 shows a "not scanned" toast. Any other code returns and leaves
        // the screen open.
        switch (event.getResultCode()) {
            case 0:
                break;
            case 1:
                if (event.getItem().isAudio()) {
                    AndroidUtil.start(this, MusicPlayActivity.class);
                }
                break;
            case 2:
                ToastUtil.show(getApplicationContext(), R.string.music_not_scanned);
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // The permission fragment is added only on first creation; after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.permission_tip, AudioPermissionFragment.newInstance(), AudioPermissionFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        permissionTip = findViewById(R.id.permission_tip);

        boolean hasPermission = PermissionUtil.hasPermission(this);
        // The tip container is hidden when permission is already held.
        permissionTip.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_intent_layout;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        ThemeInitializer.initialize(this, savedInstanceState);

        AdManager.handleViewIntent(getIntent());
        // Ads are set up once, when this is not the first activity and the app context is not yet
        // marked initialized.
        if (!isFirstActivity() && !AppContext.getInstance().isInitialized()) {
            AdManager.initAds(this);
            AppContext.getInstance().setInitialized(true);
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent is handled on each resume while permission is held.
        if (PermissionUtil.hasPermission(this)) {
            IntentHandler.handle(this, getIntent());
        }
    }
}
