/*
 * Browses one UsbFile received as a parcelable extra by hosting a VideoFileFragment for its path
 * and URI, along with the two player control fragments. onMediaDisplayChanged is subscribed to bus
 * events and is also called once at bind time. It shows at most one of the two control containers,
 * depending on the display state. Back presses from the toolbar and from the system both go first
 * to the fragment in the main container.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.entity.UsbFile;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import util.Logger;

import java.io.File;

import app.main.MainControlFragment;

import app.videofile.VideoFileFragment;

import ui.video.VideoToAudioFragment;

import display.MediaDisplayEvent;

import player2.PlayerManager;

public class ActivityUsbDevice extends BaseActivity {
    private UsbFile usbFile;

    public static void start(Activity activity, UsbFile usbFile) {
        Intent intent = new Intent(activity, ActivityUsbDevice.class);
        intent.putExtra("file", usbFile);
        activity.startActivity(intent);
    }

    /**
     * The cast fails if the container holds something other than a BaseFragment; that is logged
     * and null is returned, and callers treat null as "not handled".
     */
    public BaseFragment currentFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } catch (Exception e) {
            Logger.d("MainActivity", e);
            return null;
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // State 3 shows the video controller, state 4 shows the main control, and any other state
        // hides both.
        switch (event.getDisplay().getState()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        if (getIntent() != null) {
            // usbFile is read only from the intent and used right after, so the screen needs the
            // extra to be present.
            usbFile = getIntent().getParcelableExtra("file");
        }
        File file = new File(usbFile.getPath());
        CustomToolbarLayout toolbar = rootView.findViewById(R.id.custom_toolbar_layout);
        VideoFileFragment fragment = VideoFileFragment.newInstanceWithUri(2, usbFile.getPath(), usbFile.getUri());
        toolbar.setup(this, file.getName(), R.drawable.vector_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment current = currentFragment();
                if (current == null || !current.onBackPressed()) {
                    ActivityUsbDevice.this.finish();
                }
            }
        });
        // Fragments are added only on first creation; after a recreate the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragment, fragment.getClass().getName())
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // Syncs the containers with the player's current state, since no event may arrive until
        // the next change.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usb_device_layout;
    }

    /**
     * The fragment gets the first chance. Otherwise the back stack is popped if it has entries,
     * and the screen closes only when it is empty.
     */
    @Override
    public void onBackPressed() {
        BaseFragment current = currentFragment();
        if (current != null && current.onBackPressed()) {
            return;
        }
        // Default back handling runs only when the back stack has entries; otherwise AndroidUtil.end closes
        // the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AndroidUtil.end(this);
        }
    }
}
