package com.prisario.mediaplayer.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.bus.EventBus;
import app.notification.MusicNotificationItem;
import app.notify.NotificationItem;
import app.player.AudioController;
import app.player.PlayerController;
import app.player.common.AppSettings;
import app.theme.ThemeManager;
import app.widget.WidgetHelper;
import data.MediaLibrary;
import event.MusicProgressEvent;
import floatwindow.FloatWindowManager;
import g8.AlbumArt;
import mode.PlayModeIcons;
import playback.MusicStateEvent;
import playback.session.ArtworkTarget;
import playback.session.MediaSessionManager;
import player.LockScreenController;
import player.ShakeController;
import player2.PlayerManager;

import com.bumptech.glide.Glide;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.MyApplication;
import util.ArgumentStore;
import util.DeviceUtil;
import util.Logger;
import util.ToastUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback service. It runs the actions sent by the notification, the widgets, the media
 * buttons and the screens, and keeps the media notification and the media session in the
 * foreground with the current item. The players are AudioController (music, with its queue) and
 * PlayerController (video): they live in the process, tell the screens and the widgets of their
 * changes themselves and ask this service to redraw the notification (ACTION_UPDATE_NOTIFICATION).
 */
public class MusicPlayService extends Service {

    private static final String CHANNEL_ID = "music_play";

    private static boolean isRunning = false;

    AudioController serviceManager;
    MyApplication application;
    private MediaSessionManager remoteControl;
    private Handler handler = new Handler();
    private Runnable sleepTask = new SleepTimerTask(this);
    /**
     * The item whose artwork was last requested, and the artwork delivered for it (null while
     * loading or when there is none).
     */
    private MediaItem artworkItem;
    private Bitmap artwork;

    // Shows the playback notification and keeps the service in the foreground
    static void showNotification(MusicPlayService service, MediaItem music, boolean isPlaying) {
        if (music == null)
            music = MediaItem.createEmpty(0);
        service.loadArtworkIfNeeded(music);
        Bitmap bitmap = music.equals(service.artworkItem) ? service.artwork : null;
        // The media session shows the same item and state as the notification.
        service.remoteControl.updateMetadata(music, bitmap);
        service.remoteControl.updatePlayState(music.getMediaType(), isPlaying);
        AlbumArt albumArt = bitmap == null ? AlbumArt.empty() : new AlbumArt(bitmap, 0);
        try {
            // A fixed notification id, so each call replaces the same foreground notification.
            service.startForeground(123321457, service.buildNotification(new MusicNotificationItem(music, isPlaying, albumArt)));
        } catch (Exception e) {
            // Going to the foreground can be refused when the app is in the background.
            Logger.d("MusicPlayService", e);
        }
    }

    public void onInvalidMusic(MediaItem music) {
        ToastUtil.show(getApplicationContext(), getString(R.string.invalid_music, music.getTitle()));
    }

    /**
     * True from onCreate until onDestroy (or a stop action).
     */
    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // isRunning is true while the service is up: the artwork loader, the notification settings
        // and sendAction ask for it through isRunning().
        isRunning = true;
        application = (MyApplication) getApplication();
        // AudioController lives in the process, so a recreated service reuses the existing player
        // and queue.
        serviceManager = AudioController.getInstance();
        Context context = getApplicationContext();
        // From API 26 the notification needs its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        remoteControl = MediaSessionManager.getInstance();
        remoteControl.activate();
        // Besides the session's lock-screen controls, the app's own lock-screen player opens when
        // the screen goes off: its controller listens while the setting is on.
        LockScreenController.getInstance().refresh();
        // Shake to change song and the desktop lyric come back on as their settings were left.
        ShakeController.getInstance().setEnabled(AppSettings.getInstance().getBoolean("shake_change_music", false));
        if (AppSettings.getInstance().isLyricOnDesk()) {
            FloatWindowManager.getInstance().setShown(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start shows the notification first: a start through startForegroundService (sendAction,
        // the notification and the widget buttons) must reach startForeground promptly, whatever
        // the action.
        showNotification(this, PlayerManager.getInstance().getCurrentItem(), PlayerManager.getInstance().isPlaying());
        // A sticky restart delivers a null intent, and the service then only keeps running.
        if (intent == null)
            return START_STICKY;
        String action = intent.getAction();
        if (action == null)
            return START_STICKY;
        if ("music_action_start".equals(action)) {
            serviceManager.startPlayback();
            return START_STICKY;
        } else if ("music_action_pause".equals(action)) {
            serviceManager.pausePlayback();
            return START_STICKY;
        } else if ("music_action_stop".equals(action)) {
            isRunning = false;
            // The notification's close button and the stop key stop the player shown in the
            // notification.
            if (isVideoPlayer())
                PlayerController.getInstance().stopPlayback(false);
            else
                serviceManager.stopPlayback();
            // Only type 1 also refreshes the widget at once. Other values leave it to the player.
            int type = intent.getIntExtra("music_action_data", 0);
            if (type == 1)
                updateWidget();
            finishActivities();
            // The notification goes with the service.
            stopSelf();
            return START_STICKY;
        } else if ("music_action_stop_0".equals(action)) {
            isRunning = false;
            serviceManager.stopPlayback();
            updateWidget();
            finishActivities();
            stopSelf();
            return START_STICKY;
        } else if ("music_action_previous".equals(action)) {
            if (isVideoPlayer())
                PlayerController.getInstance().playPrevious();
            else
                serviceManager.playPrevious();
            return START_STICKY;
        } else if ("music_action_next".equals(action)) {
            if (isVideoPlayer())
                PlayerController.getInstance().playNext();
            else
                serviceManager.playNext();
            return START_STICKY;
        } else if ("music_action_next_with_random".equals(action)) {
            // A random entry of the queue plays next.
            serviceManager.playListWithMode(null, (int) (Math.random() * serviceManager.getQueueCount()), 1);
            return START_STICKY;
        } else if ("music_action_seek".equals(action)) {
            int progress = intent.getIntExtra("music_action_data", 0);

            serviceManager.seekTo(progress, false);
            return START_STICKY;
        } else if ("music_action_play_pause".equals(action)) {
            if (isVideoPlayer())
                PlayerController.getInstance().togglePlayPause();
            else
                serviceManager.togglePlayPause();
            return START_STICKY;
        } else if ("opraton_action_exit".equals(action)) {
            // The service is stopped but still reports START_STICKY.
            stopSelf();
            return START_STICKY;
        } else if ("opraton_action_sleep".equals(action)) {
            int minute = intent.getIntExtra("music_action_data", 0);
            // Any pending sleep timer is cancelled first, so at most one is queued. A value of 0
            // or below just cancels it.
            handler.removeCallbacks(sleepTask);
            if (minute > 0)
                handler.postDelayed(sleepTask, minute * 60 * 1000);
            return START_STICKY;
        } else if ("opraton_action_shake".equals(action)) {
            return START_STICKY;
        } else if ("music_action_change_music".equals(action)) {
            // Both extras are passed to playFromSet as read. Mode 2 plays the music from the set's
            // songs, or toggles play and pause when it is the current one already.
            MediaSet folder = intent.getParcelableExtra("music_action_data");
            MediaItem music = intent.getParcelableExtra("music_action_data1");
            serviceManager.playFromSet(folder, null, music, 2);
            // Listeners are not told about the change until the application has been marked
            // initialized. onMusicChanged sets that flag from the music's validity.
            if (!application.isInitialized)
                return START_STICKY;
            onMusicChanged(serviceManager.getCurrentItem());
            return START_STICKY;
        } else if ("music_action_change_music2".equals(action)) {
            int index = intent.getIntExtra("music_action_data", 0);
            // Mode 2 plays that entry of the queue, or toggles play and pause when it is the current
            // one already; AudioController tells the listeners of the change.
            serviceManager.playListAt(null, index);
            return START_STICKY;
        } else if ("music_action_change_music3".equals(action)) {
            // The list is read back from ArgumentStore under the action name, so changeMusicList must
            // store it before starting the service.
            List<MediaItem> list = (List) ArgumentStore.get("music_action_change_music3", true);
            int index = intent.getIntExtra("music_action_data", 0);
            if (list == null || list.isEmpty())
                return START_STICKY;
            // Mode 2 plays the list from the index, or toggles play and pause when that entry is the
            // current one already.
            serviceManager.playListAt(list, index);
            return START_STICKY;
        } else if ("music_action_change_music4".equals(action)) {
            Logger.log("changeMusic() -- music service  MUSIC_ACTION_CHANGE_MUSIC4   0000--");
            List<MediaItem> list = (List) ArgumentStore.get("music_action_change_music4", true);
            int index = intent.getIntExtra("music_action_data", 0);
            int current_point = intent.getIntExtra("video_current_point", 0);
            if (list != null && !list.isEmpty())
            {
                // The queue is set and loaded (mode 8 only loads), then seeked to the position
                // handed over from the video, and only then started. Playback therefore begins at
                // that point rather than at zero.
                serviceManager.playListWithMode(list, index, 8);
                serviceManager.seekTo(current_point, false);
                onMusicChanged(serviceManager.getCurrentItem());
                serviceManager.startPlayback();
                Logger.log("changeMusic() -- music service  MUSIC_ACTION_CHANGE_MUSIC4   11111--");
            }
            return START_STICKY;
        } else if ("music_action_add_music".equals(action)) {
            // Captured before adding, so the check at the end can tell whether this add filled an
            // empty queue.
            boolean isEmpty = serviceManager.getQueueCount() == 0;
            int errorType = 0;
            int count = 0;
            Bundle extras = intent.getExtras();
            Object data = extras == null ? null : extras.get("music_action_data");
            if (data instanceof MediaSet) {
                MediaSet folder = (MediaSet) data;
                List<MediaItem> allList = MediaLibrary.queryItems(0, folder, folder.getId() < 0);
                // errorType selects the toast when nothing was added: 1 means the source had no
                // songs, 2 means the single song was already queued, and 0 means every song was
                // already queued.
                errorType = allList.size() == 0 ? 1 : 0;
                count = enqueue(allList);
            } else if (data instanceof MediaItem) {
                MediaItem music = (MediaItem) data;
                List<MediaItem> one = new ArrayList<>(1);
                one.add(music);
                count = enqueue(one);
                Log.e("MyTest", "data: music" + music.getTitle());
                errorType = count == 0 ? 2 : 0;
            } else if (data instanceof ArrayList) {
                ArrayList<MediaItem> list = (ArrayList<MediaItem>) data;
                errorType = list.size() == 0 ? 1 : 0;
                count = enqueue(list);
            }
            // When songs were queued, AudioController has shown their count.
            if (count == 0) {
                ToastUtil.show(getApplicationContext(), errorType == 1 ? R.string.list_contains_music_list_noone
                        : errorType == 2 ? R.string.list_contains_music_music_existed : R.string.list_contains_music_songs_existed);
            }
            onListChanged();
            // The current music only needs refreshing when the queue was empty before
            if (!isEmpty || count <= 0)
                return START_STICKY;
        } else if ("music_action_swap_music".equals(action)) {
            int oldIndex = intent.getIntExtra("music_action_data", 0);
            int newIndex = intent.getIntExtra("music_action_data1", 0);
            serviceManager.moveQueueItem(oldIndex, newIndex);
            return START_STICKY;
        } else if ("opraton_action_update_widget".equals(action)) {
            updateWidget();
            return START_STICKY;
        } else if ("music_action_change_widget_skin".equals(action)) {
            // The extra names the widget style whose skin steps to the next one.
            WidgetHelper.switchSkin(intent.getIntExtra("music_action_data", 1));
            updateWidget();
            return START_STICKY;
        } else if ("opraton_action_notify_list_chaned".equals(action)) {
            onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_album".equals(action)) {
            AlbumData albumInfo = intent.getParcelableExtra("music_action_data");
            String artName = intent.getStringExtra("music_action_data1");
            if (albumInfo != null) {
                albumInfo.changeArtwork(artName);
                serviceManager.setAlbumItem(albumInfo);
            }
            return START_STICKY;
        } else if ("music_action_remove_music".equals(action)) {
            MediaItem music = intent.getParcelableExtra("music_action_data");
            ArrayList<MediaItem> list = intent.getParcelableArrayListExtra("music_action_data1");
            // A single item is tried before the list (replaceQueue drops the listed items).
            // AudioController moves on to another track itself when the current one was removed.
            if (music == null || !serviceManager.removeItem(music).isChanged()) {
                if (list != null)
                    serviceManager.replaceQueue(list);
            }
            // Playback stops once the queue has been emptied, whichever removal emptied it.
            if (serviceManager.getQueueCount() == 0)
                serviceManager.stopPlayback();
            onListChanged();
            return START_STICKY;
        } else if ("music_action_clear".equals(action)) {
            serviceManager.stopPlayback();
            serviceManager.clearQueue();
            onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_music".equals(action)) {
            MediaItem music = intent.getParcelableExtra("music_action_data");
            if (music != null) {
                serviceManager.updateItem(music);
                return START_STICKY;
            }
        } else if ("opraton_action_check_queue".equals(action)) {
            // A null list only refreshes the activities. A stored list is restored into the queue
            // without playing (mode 8 only loads its first entry).
            ArrayList<MediaItem> list = (ArrayList<MediaItem>) ArgumentStore.get("music_action_data", false);
            if (list != null)
                serviceManager.playListWithMode(list, 0, 8);
            else
                onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_music_queue".equals(action)) {
            // The queued songs take their data from the library again.
            serviceManager.updateAllItems(MediaLibrary.queryItems(0, new MediaSet(-1), true));
            onListChanged();
        } else if ("opraton_action_change_favourite".equals(action)) {
            // The notification and the widgets send no item: the current one is meant then.
            MediaItem music = intent.hasExtra("music_action_data")
                    ? (MediaItem) intent.getParcelableExtra("music_action_data") : PlayerManager.getInstance().getCurrentItem();
            if (music == null)
                return START_STICKY;
            // toggleFavorite adds the item to the favourites or removes it from them.
            if (music.isVideo())
                PlayerController.getInstance().toggleFavorite(music);
            else
                serviceManager.toggleFavorite(music);
        } else if ("opraton_action_change_mode".equals(action) || "music_action_random".equals(action)) {
            // The play mode steps to the next one (the widgets' mode button and the notification's
            // random button). AudioController tells the screens, and the widget is refreshed to
            // show the new mode.
            serviceManager.setAudioMode(PlayModeIcons.getNextMode(0));
            updateWidget();
            return START_STICKY;
        } else if ("ACTION_DESK_LRC_LOCK".equals(action)) {
            // The notification's lyric button takes the desktop lyric off the screen.
            FloatWindowManager.getInstance().setShown(false);
            return START_STICKY;
        } else {
            // ACTION_UPDATE_NOTIFICATION and ACTION_NOTIFICATION_STYLE need nothing more than the
            // notification shown above, which reads the style settings.
            return START_STICKY;
        }
        // Only branches that did not return reach this: an add into a previously empty queue, an
        // update with no music, a queue reload and a favourite toggle.
        onMusicChanged(PlayerManager.getInstance().getCurrentItem());
        return START_STICKY;
    }

    private void updateWidget() {
        if (Logger.DEBUG)
            Log.d("MusicPlayService", "doUpdateWidget");
        // Widget work goes to AudioController, which sends the update to the app's widgets; they
        // read the current music and play state themselves.
        serviceManager.updateWidget();
    }

    /**
     * Appends the songs to the music queue and returns how many were added.
     */
    private int enqueue(List<MediaItem> list) {
        int before = serviceManager.getQueueCount();
        serviceManager.addAllToQueue(list);
        return serviceManager.getQueueCount() - before;
    }

    /**
     * True while the video player is the one shown in the notification.
     */
    private static boolean isVideoPlayer() {
        return PlayerManager.getInstance().getPlayerType() == 1;
    }

    /**
     * Finishes every open screen of the app.
     */
    private void finishActivities() {
        for (Object activity : new ArrayList<Object>(application.activities))
            ((Activity) activity).finish();
    }

    /**
     * Starts the service in the foreground with the action, as the players, the notification
     * settings and the media buttons do. While the service is not running, an exit, or a
     * notification refresh while nothing plays, is dropped: it would only start the service for a
     * notification that goes again at once.
     */
    public static void sendAction(Context context, String action) {
        if (!isRunning && ("opraton_action_exit".equals(action)
                || ("ACTION_UPDATE_NOTIFICATION".equals(action) && !PlayerManager.getInstance().isPlaying()))) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            // Starting from the background can be refused; the next update tries again.
            Logger.d("MusicPlayService", e);
        }
    }

    public static final void notifyListChanged(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_notify_list_chaned");
        context.startService(intent);
    }

    public static final void changeMusicIndex(Context context, int play_index) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music2");
        intent.putExtra("music_action_data", play_index);
        context.startService(intent);
    }

    public static final void swapMusic(Context context, int oldIndex, int newIndex) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_swap_music");
        intent.putExtra("music_action_data", oldIndex);
        intent.putExtra("music_action_data1", newIndex);
        context.startService(intent);
    }

    public static final void removeMusic(Context context, MediaItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_remove_music");
        intent.putExtra("music_action_data", music);
        context.startService(intent);
    }

    public static final void changeMusic(Context context, MediaSet folder, MediaItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music");
        intent.putExtra("music_action_data", folder);
        intent.putExtra("music_action_data1", music);
        context.startService(intent);
    }

    /**
     * The data is a set (MediaSet), a song (MediaItem) or an ArrayList of songs.
     */
    public static final void addMusic(Context context, Object data) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_add_music");
        if (data instanceof ArrayList)
            intent.putParcelableArrayListExtra("music_action_data", (ArrayList<MediaItem>) data);
        else
            intent.putExtra("music_action_data", (Parcelable) data);
        context.startService(intent);
    }

    public static final void playMusicByPath(Context context, String path) {
        // The folder passed here only serves to fetch the full song list.
        MediaSet music = new MediaSet(-1, context.getString(R.string.music), 0);
        List<MediaItem> list = MediaLibrary.queryItems(0, music, true);
        int position = 0;
        // The scan does not stop at a match, so every entry with the given path sends its own list
        // change. With no match nothing is sent.
        for (MediaItem music1 : list) {
            if (music1.getPath().equals(path))
                changeMusicList(context, list, position);
            ++position;
        }
    }

    public static final void sendActionWithIndex(Context context, String action, int index) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.putExtra("music_action_data", index);
        context.startService(intent);
    }

    public static final void sendActionWithMusic(Context context, String action, MediaItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.putExtra("music_action_data", music);
        context.startService(intent);
    }

    public static void checkQueue(Context context, ArrayList<MediaItem> list) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_check_queue");
        // Stored before startService so the list is already there when onStartCommand reads it.
        ArgumentStore.put("music_action_data", list);
        context.startService(intent);
    }

    public static final void changeMusicList(Context context, List<MediaItem> list, int index) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music3");
        intent.putExtra("music_action_data", index);
        // Stored before startService so the list is already there when onStartCommand reads it.
        ArgumentStore.put("music_action_change_music3", list);
        context.startService(intent);
    }

    public static final void changeMusicListAt(Context context, List<MediaItem> list, int index, int current_point) {
        Logger.log("changeMusic() -- music service --");
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music4");
        intent.putExtra("music_action_data", index);
        intent.putExtra("video_current_point", current_point);
        // Stored before startService so the list is already there when onStartCommand reads it.
        ArgumentStore.put("music_action_change_music4", list);
        context.startService(intent);
    }

    public static final void updateMusic(Context context, MediaItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_update_music");
        intent.putExtra("music_action_data", music);
        context.startService(intent);
    }

    public static final void sendActionWithValue(Context context, String action, int value) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.putExtra("music_action_data", value);
        context.startService(intent);
    }

    /**
     * Only the list extra is set, which the remove branch checks after the single item.
     */
    public static final void removeMusicList(Context context, ArrayList<MediaItem> list) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_remove_music");
        intent.putParcelableArrayListExtra("music_action_data1", list);
        context.startService(intent);
    }

    /**
     * Tells the screens that the queue changed.
     */
    public void onListChanged() {
        serviceManager.notifyMusicListChanged();
    }

    public void onMusicChanged(MediaItem music) {
        if (music == null)
            return;
        // The initialized flag follows the validity of the music last announced.
        application.isInitialized = music.isValid();
        // AudioController tells the screens and refreshes the widgets.
        serviceManager.notifyMusicChanged(music);
    }

    public void onPlayingChanged(boolean playing) {
        EventBus.getInstance().post(MusicStateEvent.create(playing, 0));
        updateWidget();
    }

    public void onProgressChanged(int progress) {
        EventBus.getInstance().post(MusicProgressEvent.create(progress));
    }

    /**
     * Builds the media notification of the item: its texts and artwork and, when the controls are
     * shown, the favourite, previous, play or pause, next and close buttons, tied to the media
     * session. The style follows the notification settings: the classic one (where the system
     * still offers it) leaves out the media style, and the coloured one takes the theme's colour.
     */
    private Notification buildNotification(NotificationItem item) {
        Context context = getApplicationContext();
        boolean dark = !ThemeManager.getInstance().isLightTheme();
        int iconSize = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        AlbumArt albumArt = item.getPlayerCallback(iconSize);
        Bitmap bitmap = albumArt != null && albumArt.hasBitmap() ? albumArt.getBitmap()
                : BitmapFactory.decodeResource(getResources(), item.getAlbumArtResId(iconSize, dark));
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
        boolean classic = DeviceUtil.isOldNotificationSupported() && AppSettings.getInstance().getBoolean("use_old_notification", false);
        if ((classic || !DeviceUtil.isOldNotificationSupported()) && AppSettings.getInstance().getBoolean("use_color_notification", false)) {
            builder.setColorized(true).setColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        }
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
            if (remoteControl.isActive()) {
                style.setMediaSession(remoteControl.getSession().getSessionToken());
            }
            if (!classic) {
                builder.setStyle(style);
            }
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
            Logger.d("MusicPlayService", e);
        }
    }

    /**
     * Called by ArtworkTarget with the loaded artwork (null when there is none) of an item that is
     * still current; the notification and the session are redrawn with it.
     */
    public void updateArtwork(MediaItem item, Bitmap bitmap) {
        artworkItem = item;
        artwork = bitmap;
        showNotification(this, item, PlayerManager.getInstance().isPlaying());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacks(sleepTask);
        // Stopping and resetting listeners happens only when something is playing.
        if (serviceManager.isPlaying()) {
            serviceManager.stopPlayback();
            onProgressChanged(0);
            onPlayingChanged(false);
        }
        // The play position is saved before the media session is released.
        serviceManager.saveProgress(serviceManager.getPlayPosition());
        remoteControl.deactivate();
        remoteControl = null;
        super.onDestroy();
        // Only a real exit ends the process. Otherwise the players stay in it for the next
        // onCreate.
        if (application.isExiting) {
            System.exit(0);
        }
    }

    /**
     * Pauses the music when the sleep time given with "opraton_action_sleep" has passed.
     */
    private static class SleepTimerTask implements Runnable {
        private final MusicPlayService service;

        SleepTimerTask(MusicPlayService service) {
            this.service = service;
        }

        @Override
        public void run() {
            service.serviceManager.pausePlayback();
        }
    }

}
