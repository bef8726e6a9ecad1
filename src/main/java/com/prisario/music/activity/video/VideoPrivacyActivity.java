/*
 * Hosts the privacy list fragment plus two bottom controller slots, a play controller and a
 * video-to-audio controller. Only one slot is visible at a time, chosen by the media display
 * state, which is applied once in bindView and again on every MediaDisplayEvent. The floating
 * button and location view stay disabled until, after a short delay, the current fragment
 * configures them. Cancelling password verification closes the activity. On destroy, a lock
 * preference can set ScreenStateTracker.lockRequired.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.player.common.RequestCodes;
import app.player.common.VideoPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import lock.LockTimeType;

import app.bus.Subscribe;

import util.MainHandler;
import util.Logger;

import app.main.MainControlFragment;

import ui.video.PrivacyFragment;
import ui.video.VideoToAudioFragment;

import app.standby.ScreenStateTracker;

import display.MediaDisplayEvent;

import player2.PlayerManager;

public class VideoPrivacyActivity extends BaseActivity {
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private View rootView;

    /**
     * Looks up the fragment in fl_container and casts it to BaseFragment. Any exception, such as a
     * failed cast, is logged and gives null.
     */
    public BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } catch (Exception e) {
            Logger.d("MainActivity", e);
        }
        return null;
    }

    /**
     * State 3 shows only the video controller, state 4 shows only the play controller, and any
     * other state hides both.
     */
    public void updateControllerVisibility(int display) {
        switch (display) {
            case 3:
                rootView.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                rootView.findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                rootView.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Bus subscriber that forwards each display change to updateControllerVisibility.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        updateControllerVisibility(event.getDisplay().getState());
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        floatButton = findViewById(R.id.main_float_button);
        // Both views start hidden; resetFloatingViewState later lets the current fragment turn
        // them on.
        floatButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // The three fragments are added only on a fresh start. After recreation, the fragment
        // manager restores them into their containers.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, PrivacyFragment.newInstance(), PrivacyFragment.class.getSimpleName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.play_controller_container, new MainControlFragment(), MainControlFragment.class.getName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        resetFloatingViewState();
        // Builds an event from the player manager's current listener so the controller slots match
        // the present state before any bus event arrives.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_privacy_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.REQUEST_SET_PASSWORD || requestCode == RequestCodes.REQUEST_CHANGE_PASSWORD) {
        }

        // Cancelling password verification closes this screen, so its content is not shown
        // unverified.
        if (requestCode == RequestCodes.REQUEST_VERIFY_PASSWORD && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the lock preference equals the TYPE_LEAVE value, leaving this activity sets the
        // static lockRequired flag.
        if (VideoPreferences.getInstance().getNewLockImmediately() == LockTimeType.TYPE_LEAVE.getValue()) {
            ScreenStateTracker.lockRequired = true;
        }
    }

    @Override
    public void resetFloatingViewState() {
        if (Logger.DEBUG) {
            Log.v("MainActivity", "resetFloatingViewState");
        }
        // Commits made with commitAllowingStateLoss run asynchronously. Looking up the fragment
        // after 200 ms, rather than at once, lets the transaction committed in bindView be applied
        // first.
        MainHandler.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.updateFloatButton(floatButton, locationView);
                } else {
                    // With no current fragment, the button is detached from any list and the
                    // location view stays hidden.
                    floatButton.attachToRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        }, 200);

    }

}
