package com.prisario.videoplayer.activity.base;

import android.app.Application;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import image.ImageLoader;
import core.common.video.data.ModuleManager;
import core.common.video.data.db.DatabaseHelper;
import core.common.video.data.music.ConfigManager;
import core.common.video.data.music.FavouriteManager;
import core.common.video.data.music.ServiceManager;
import core.common.video.data.player.MediaPlayerManager;
import core.common.video.data.player.PlayHistoryManager;
import core.common.video.data.player.PlayStateListener;
import core.common.video.data.player.VideoPlayer;
import core.common.video.util.AppHelper;
import core.common.video.util.ComponentInitializer;
import core.common.video.util.DisplayOptions;

import com.prisario.videoplayer.activity.manager.ActivityManager;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.service.FloatVideoPlayService;
import com.lb.library.AndroidUtil;
import com.lb.library.LibraryConfig;
import com.lb.library.LogUtil;
import com.lb.library.setup.SetupManager;
import com.lb.library.setup.SetupOptions;
import startup.StartupHelper;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Application类, 包含AppHelper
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
    public static AppHelper appHelper;
    public static MyApplication instance;
    public boolean isExiting = false;
    public boolean isInitialized = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isTablet = false;
    public static int volumeLevel;
    public static int brightnessLevel;
    public ServiceManager serviceManager;
    public VideoPlayer mediaPlayer;

    public void initMediaPlayer(SurfaceHolder surfaceHolder, PlayStateListener playStateListener) {
        LogUtil.debug(TAG, "--->>> initVideoMediaPlayer 初始化MediaPlayer对象");
        mediaPlayer = new VideoPlayer(this);
        // The listener and display are set on the new player before any use.
        mediaPlayer.listener = playStateListener;
        mediaPlayer.player.setDisplay(surfaceHolder);
    }

    public VideoPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void releaseMediaPlayer() {
        LogUtil.debug(TAG, "--->>> releaseMediaPlayer 释放MediaPlayer对象");
        // Only a prepared player is released and cleared. Otherwise the field keeps its current
        // player.
        if (mediaPlayer != null && mediaPlayer.isPrepared()) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer.player = null;
            mediaPlayer = null;
        }
    }

    public boolean isFloatWindowShowing() {
        FloatVideoPlayService service = FloatVideoPlayService.instance;
        // The float window counts as showing only when the service instance exists and has a
        // floatView.
        return !(service == null || service.floatView == null);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // With logging off, exceptions caught under LogUtil.enabled print nothing.
        LogUtil.enabled = false;
        LibraryConfig.getInstance().init("VideoNativeGreen");
        AndroidUtil.init(appContext, -1631384269, -817130589);
        appHelper = new AppHelper(appContext);
        ComponentInitializer.init(this);
        ModuleManager.getInstance().init(appContext);
        SetupManager instance2 = SetupManager.getInstance();
        Context context = appContext;
        SetupOptions options = new SetupOptions();
        options.setEnabled(true);
        instance2.init(context, options);
        ImageLoader.getInstance().with(appContext).setColor(-13473055).setProgressDrawable(getResources().getDrawable(R.drawable.operation_progress_drawable)).setOptions(DisplayOptions.createDefault());
        // These managers are ready before any activity runs, which
        // WelcomeActivity.handleLaunchIntent relies on.
        PlayHistoryManager.getInstance().init(appContext);
        ActivityManager.getInstance().init(appContext);
        ConfigManager.getInstance().init(appContext);
        FavouriteManager.getInstance().init(appContext);
        DatabaseHelper.getInstance().init(appContext);
        serviceManager = new ServiceManager(appContext, getMainLooper());
        // 15 is the screen-size mask, and 4 or more means an extra-large screen, which counts as a
        // tablet.
        isTablet = (appContext.getResources().getConfiguration().screenLayout & 15) >= 4;
        StartupHelper.onAppCreated();
    }

    public void exitApp() {
        isExiting = true;
        isPlayerReady = true;
        // Each activity is removed before finishApp is called, so the loop always shrinks the list
        // and the later remove in onDestroy finds nothing.
        while (!activities.isEmpty()) {
            ActivityCallback activityCallback = (ActivityCallback) activities.remove(0);
            if (activityCallback != null) {
                activityCallback.finishApp();
            }
        }
    }

    public void playMusicOrShake(BaseActivity activity, ImageView playButton) {
        MusicItem currentMusic = serviceManager.getPlayerController().getCurrentMusic();
        // A current video item is replayed as a one-item list at index 0 with the current play
        // mode, display mode and speed. Otherwise the play button shakes.
        if (currentMusic != null && currentMusic.isVideo()) {
            int currentPlayMode = serviceManager.getPlayMode();
            ArrayList videoList = new ArrayList<>();
            videoList.add(currentMusic.toVideo());
            MediaPlayerManager.getInstance().play(activity, videoList, 0, MediaPlayerManager.getInstance().getDisplayMode(), currentPlayMode, MediaPlayerManager.getInstance().getSpeed());
            return;
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.vibrate);
        loadAnimation.setAnimationListener(new ShakeAnimationListener(this, activity));
        playButton.startAnimation(loadAnimation);
    }
}
