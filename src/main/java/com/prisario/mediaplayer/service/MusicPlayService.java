package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.LockScreenActivity;

import app.notification.MusicNotificationItem;
import app.player.AudioController;
import app.player.PlayerController;
import app.player.common.AppSettings;
import app.theme.ThemeManager;
import app.widget.WidgetHelper;
import floatwindow.FloatWindowManager;
import g8.AlbumArt;
import mode.PlayModeIcons;
import player2.PlayerManager;
import playback.session.ArtworkTarget;
import playback.session.MediaSessionManager;
import util.Logger;

/**
 * Foreground playback service. It runs the action strings sent by the notification, the widgets
 * and the player controllers, keeps the media notification and the media session in step with
 * the current item, and opens the lock-screen player when the screen goes off during playback.
 */
public class MusicPlayService extends Service {

    private static final String TAG = "MusicPlayService";
    private static final String CHANNEL_ID = "music_play";
    // A fixed notification id, so each call replaces the same foreground notification.
    private static final int NOTIFICATION_ID = 123321457;

    private static boolean isRunning = false;

    /**
     * The item whose artwork was last requested, and the artwork delivered for it (null while
     * loading or when there is none).
     */
    private MediaItem artworkItem;
    private Bitmap artwork;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The lock-screen player opens only for music that is playing and only when enabled.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && AppSettings.getInstance().isLockScreenEnabled()
                    && PlayerManager.getInstance().getPlayerType() == 0
                    && AudioController.getInstance().isPlaying()) {
                LockScreenActivity.open(context);
            }
        }
    };

    /**
     * True between onCreate and onDestroy.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Starts the service with the action. The exit action is dropped when the service is not
     * running, so it is never started just to stop again.
     */
    public static void sendAction(Context context, String action) {
        if (!isRunning && "opraton_action_exit".equals(action)) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            // Starting from the background can be refused; the next update tries again.
            Logger.d(TAG, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        MediaSessionManager.getInstance().activate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start shows the notification first: starts through startForegroundService must
        // reach startForeground promptly, whatever the action.
        showNotification();
        // A sticky restart delivers a null intent, and the service then only keeps running.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_STICKY;
        }
        if ("music_action_play_pause".equals(action)) {
            if (isVideoPlayer()) {
                PlayerController.getInstance().togglePlayPause();
            } else {
                AudioController.getInstance().togglePlayPause();
            }
        } else if ("music_action_previous".equals(action)) {
            if (isVideoPlayer()) {
                PlayerController.getInstance().playPrevious();
            } else {
                AudioController.getInstance().playPrevious();
            }
        } else if ("music_action_next".equals(action)) {
            if (isVideoPlayer()) {
                PlayerController.getInstance().playNext();
            } else {
                AudioController.getInstance().playNext();
            }
        } else if ("music_action_random".equals(action) || "opraton_action_change_mode".equals(action)) {
            // Both the notification's mode button and the widgets' mode button step the music
            // play mode; the controller refreshes the notification and widgets itself.
            AudioController.getInstance().setAudioMode(PlayModeIcons.getNextMode(0));
        } else if ("opraton_action_change_favourite".equals(action)) {
            MediaItem item = PlayerManager.getInstance().getCurrentItem();
            if (item != null && item.isValid()) {
                if (item.isVideo()) {
                    PlayerController.getInstance().toggleFavorite(item);
                } else {
                    AudioController.getInstance().toggleFavorite(item);
                }
                AudioController.getInstance().updateWidget();
                showNotification();
            }
        } else if ("music_action_change_music2".equals(action)) {
            // A tapped row of the list widget: play that entry of the music queue.
            int index = intent.getIntExtra("music_action_data", 0);
            if (index >= 0 && index < AudioController.getInstance().getQueueCount()) {
                AudioController.getInstance().playListAt(null, index);
            }
        } else if ("music_action_change_widget_skin".equals(action)) {
            // The extra names the widget style whose skin steps to the next one.
            WidgetHelper.switchSkin(intent.getIntExtra("music_action_data", 1));
            AudioController.getInstance().updateWidget();
        } else if ("ACTION_DESK_LRC_LOCK".equals(action)) {
            // The notification's lyric button takes the desktop lyric off the screen.
            FloatWindowManager.getInstance().setShown(false);
        } else if ("music_action_stop".equals(action)) {
            if (isVideoPlayer()) {
                PlayerController.getInstance().pause2();
            } else {
                AudioController.getInstance().pausePlayback();
            }
            stopService();
        } else if ("opraton_action_exit".equals(action)) {
            // Playback was already stopped by the controller; only the service goes.
            stopService();
        }
        // ACTION_UPDATE_NOTIFICATION and ACTION_NOTIFICATION_STYLE need nothing more than the
        // notification shown above.
        return START_STICKY;
    }

    private static boolean isVideoPlayer() {
        return PlayerManager.getInstance().getPlayerType() == 1;
    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Builds the notification for the current item and keeps the service in the foreground with
     * it. The media session gets the same item and state.
     */
    private void showNotification() {
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        if (item == null) {
            item = MediaItem.createEmpty(0);
        }
        boolean playing = PlayerManager.getInstance().isPlaying();
        loadArtworkIfNeeded(item);
        Bitmap bitmap = item.equals(artworkItem) ? artwork : null;

        MediaSessionManager session = MediaSessionManager.getInstance();
        session.updateMetadata(item, bitmap);
        session.updatePlayState(item.getMediaType(), playing);

        MusicNotificationItem notificationItem = new MusicNotificationItem(item, playing, AlbumArt.empty());
        try {
            startForeground(NOTIFICATION_ID, buildNotification(notificationItem, bitmap));
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
    }

    private Notification buildNotification(MusicNotificationItem item, Bitmap bitmap) {
        Context context = getApplicationContext();
        boolean dark = !ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        int iconSize = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), item.getAlbumArtResId(iconSize, dark));
        }
        PendingIntent contentIntent = item.getMediaItem().isVideo()
                ? item.getVideoPlayIntent(context) : item.getMainActivityIntent(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(item.getSmallIcon())
                .setContentTitle(item.getTitle())
                .setContentText(item.getArtistText())
                .setSubText(item.getAlbumName())
                .setLargeIcon(bitmap)
                .setContentIntent(contentIntent)
                .setDeleteIntent(item.getStopIntent(context))
                .setOngoing(item.isPlaying())
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (item.isShowControls()) {
            builder.addAction(item.isFavourite() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off,
                    getString(R.string.notify_action_favourite), item.getFavouriteIntent(context));
            builder.addAction(android.R.drawable.ic_media_previous,
                    getString(R.string.notify_action_previous), item.getPreviousIntent(context));
            builder.addAction(item.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    getString(item.isPlaying() ? R.string.notify_action_pause : R.string.notify_action_play),
                    item.getPlayPauseIntent(context));
            builder.addAction(android.R.drawable.ic_media_next,
                    getString(R.string.notify_action_next), item.getNextIntent(context));
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                    getString(R.string.notify_action_close), item.getStopIntent(context));
            androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(1, 2, 3);
            if (MediaSessionManager.getInstance().isActive()) {
                style.setMediaSession(MediaSessionManager.getInstance().getSession().getSessionToken());
            }
            builder.setStyle(style);
        }
        return builder.build();
    }

    /**
     * Starts loading the artwork when the item differs from the one loaded last. The result comes
     * back through updateArtwork.
     */
    private void loadArtworkIfNeeded(MediaItem item) {
        if (item.equals(artworkItem)) {
            return;
        }
        artworkItem = item;
        artwork = null;
        Object model;
        if (!TextUtils.isEmpty(item.getArtwork())) {
            model = item.getArtwork();
        } else if (item.isAudio()) {
            model = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), item.getAlbumId());
        } else if (!TextUtils.isEmpty(item.getPath())) {
            model = item.getPath();
        } else {
            return;
        }
        try {
            Glide.with(getApplicationContext()).asBitmap().load(model).into(new ArtworkTarget(this, item));
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
    }

    /**
     * Called by ArtworkTarget with the loaded artwork (null when there is none) of an item that is
     * still current; the notification and the session are redrawn with it.
     */
    public void updateArtwork(MediaItem item, Bitmap bitmap) {
        if (Logger.DEBUG) {
            Log.d(TAG, "updateArtwork " + item.getTitle());
        }
        artworkItem = item;
        artwork = bitmap;
        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        MediaSessionManager.getInstance().deactivate();
        stopForeground(true);
        super.onDestroy();
    }
}
