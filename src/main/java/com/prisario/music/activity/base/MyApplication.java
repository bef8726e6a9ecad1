package com.prisario.music.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.player.PlayerController;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.entity.MediaItem;
import com.mine.videoplayer.R;

import java.util.LinkedList;
import java.util.List;

import app.standby.ScreenStateTracker;
import util.AppContext;
import util.Logger;
import util.ScreenStateMonitor;

/**
 * The app's Application: sets up util.AppContext and the app-wide settings at start, keeps the
 * live screens (for exitApp) and the "play or shake" helper of play buttons.
 */
public class MyApplication extends Application {
    private static final String TAG = "jdoe_" + MyApplication.class.getSimpleName();
    /**
     * Live BaseActivity instances, added in onCreate and removed in onDestroy.
     */
    public final List activities = new LinkedList<>();
    public static boolean isPlayerReady = true;
    public static boolean debugEnabled;
    public Context appContext;
    public static VideoPreferences appHelper;
    public static MyApplication instance;
    public boolean isExiting = false;
    public boolean isInitialized = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isTablet = false;
    public static int volumeLevel;
    public static int brightnessLevel;
    public PlayerController serviceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every other part of the app reaches the Application through AppContext, so it is set
        // up first.
        AppContext.getInstance().init(this);
        appContext = getApplicationContext();
        // With logging off, exceptions caught under Logger.DEBUG print nothing.
        Logger.DEBUG = false;
        appHelper = VideoPreferences.getInstance();
        registerActivityLifecycleCallbacks(new ScreenTracker());
        // Relocks the privacy vault after the screen was off for the chosen time.
        ScreenStateMonitor.getInstance().addListener(new ScreenStateTracker());
        serviceManager = PlayerController.getInstance();
        // 15 is the screen-size mask, and 4 or more means an extra-large screen, which counts as a
        // tablet.
        isTablet = (appContext.getResources().getConfiguration().screenLayout & 15) >= 4;
    }

    public void exitApp() {
        isExiting = true;
        isPlayerReady = true;
        // Each activity is removed before finish is called, so the loop always shrinks the list
        // and the later remove in onActivityDestroyed finds nothing.
        while (!activities.isEmpty()) {
            BaseActivity activity = (BaseActivity) activities.remove(0);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void playMusicOrShake(BaseActivity activity, ImageView playButton) {
        MediaItem currentMusic = serviceManager.getCurrentItem();
        // A current video item is replayed as a one-item list; the player keeps its play mode,
        // display mode and speed. Otherwise the play button shakes.
        if (currentMusic != null && currentMusic.isVideo()) {
            VideoPlayHelper.playSingleVideo(activity, currentMusic);
            return;
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.vibrate);
        loadAnimation.setAnimationListener(new ShakeAnimationListener(this, activity));
        playButton.startAnimation(loadAnimation);
    }

    /**
     * Tells the user there is nothing to play once the play button's shake animation ends.
     */
    private static class ShakeAnimationListener implements Animation.AnimationListener {
        private final Context context;
        private final BaseActivity activity;

        ShakeAnimationListener(Context context, BaseActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!activity.isFinishing()) {
                Toast.makeText(context, R.string.playlist_is_empty, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Keeps {@link #activities} in step with the live screens.
     */
    private class ScreenTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof BaseActivity) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
