package com.prisario.videoplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import c.c.c.d.c.ConfigManager;
import c.c.c.d.c.FavouriteManager;
import c.c.c.d.c.InvalidMusicListener;
import c.c.c.d.c.LegacyNotificationBuilder;
import c.c.c.d.c.ModernNotificationBuilder;
import c.c.c.d.c.NotificationBuilder;
import c.c.c.d.c.PlayerController;
import c.c.c.d.c.PlayerListener;
import c.c.c.d.c.PrefsStore;
import c.c.c.d.c.RemoteControlHelper;
import c.c.c.d.c.ServiceManager;
import c.c.c.d.c.AlbumInfo;
import c.c.c.f.ActivityStackManager;

import com.prisario.videoplayer.activity.base.ActivityCallback;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.MusicFolder;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.widget.WidgetHelper;
import com.lb.library.LogUtil;
import util.ToastUtil;
import com.mine.videoplayer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayService extends Service implements InvalidMusicListener, PlayerListener {

    public static boolean isRunning = false;

    ServiceManager serviceManager;
    MyApplication application;
    private PlayerController playerController;
    private boolean autoSkin;
    NotificationBuilder notificationBuilder;
    private RemoteControlHelper remoteControl;
    private Handler handler = new Handler();
    private Runnable sleepTask = new SleepTimerTask(this);

    // Shows the playback notification and keeps the service in the foreground
    static void showNotification(MusicPlayService service, MusicItem music, boolean isPlaying) {
        // A fixed notification id, so each call replaces the same foreground notification.
        service.startForeground(123321457, service.notificationBuilder.build(music, service.serviceManager.isPlaying()));
    }

    @Override
    public void onInvalidMusic(MusicItem music) {
        ToastUtil.showToast(getApplicationContext(), 0, getString(R.string.invalid_music, music.getName()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // isRunning becomes true only on the start and list-change actions, and false on stop,
        // check queue, queue reload and destroy.
        isRunning = false;
        application = (MyApplication) getApplication();
        autoSkin = MyApplication.appHelper.isAutoSkin();
        // The ServiceManager lives on the application, so a recreated service reuses the existing
        // player and queue unless it was released on exit.
        if (application.serviceManager == null || application.serviceManager.released)
            application.serviceManager = new ServiceManager(getApplicationContext(), getMainLooper());
        serviceManager = application.serviceManager;
        serviceManager.addPlayerListener(this);
        serviceManager.addErrorListener(this);
        playerController = serviceManager.getPlayerController();
        // A track left current in the shared controller is loaded again when the service is
        // recreated.
        MusicItem currentMusic = playerController.getCurrentMusic();
        if (currentMusic != null)
            serviceManager.playMusic(currentMusic);
        Context context = getApplicationContext();
        // Devices below API 18 use the legacy notification builder.
        notificationBuilder = Build.VERSION.SDK_INT < 18
                ? new LegacyNotificationBuilder(context)
                : new ModernNotificationBuilder(context);
        remoteControl = new RemoteControlHelper();
        remoteControl.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and the service then only keeps running.
        if (intent == null)
            return START_STICKY;
        String action = intent.getAction();
        if (action == null)
            return START_STICKY;
        if ("music_action_start".equals(action)) {
            isRunning = true;
            serviceManager.start();
            return START_STICKY;
        } else if ("music_action_pause".equals(action)) {
            serviceManager.pause();
            return START_STICKY;
        } else if ("music_action_stop".equals(action)) {
            isRunning = false;
            serviceManager.stop();
            // Only type 1 also clears the widget. Other values keep it.
            int type = intent.getIntExtra("music_action_data", 0);
            if (type == 1)
                clearWidget();
            ActivityStackManager.finishAll();
            return START_STICKY;
        } else if ("music_action_stop_0".equals(action)) {
            isRunning = false;
            serviceManager.stop();
            clearWidget();
            ActivityStackManager.finishAll();
            stopSelf();
            return START_STICKY;
        } else if ("music_action_previous".equals(action)) {
            serviceManager.previous();
            return START_STICKY;
        } else if ("music_action_next".equals(action)) {
            serviceManager.next();
            return START_STICKY;
        } else if ("music_action_next_with_random".equals(action)) {
            serviceManager.nextRandom();
            return START_STICKY;
        } else if ("music_action_seek".equals(action)) {
            int progress = intent.getIntExtra("music_action_data", 0);

            serviceManager.seek(progress);
            return START_STICKY;
        } else if ("music_action_play_pause".equals(action)) {
            serviceManager.playPause();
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
            // Both extras are passed to changeMusic as read, and a false result toggles play and
            // pause instead.
            MusicFolder folder = (MusicFolder) intent.getSerializableExtra("music_action_data");
            MusicItem music = (MusicItem) intent.getSerializableExtra("music_action_data1");
            if (playerController.changeMusic(folder, music)) {
                serviceManager.playMusic(playerController.getCurrentMusic());
                serviceManager.start();
            } else
                serviceManager.playPause();
            // Listeners are not told about the change until the application has been marked
            // initialized. onMusicChanged sets that flag from the music's validity.
            if (!application.isInitialized)
                return START_STICKY;
            onMusicChanged(playerController.getCurrentMusic());
            return START_STICKY;
        } else if ("music_action_change_music2".equals(action)) {
            int index = intent.getIntExtra("music_action_data", 0);
            if (playerController.changeToIndex(index)) {
                serviceManager.playMusic(playerController.getCurrentMusic());
                serviceManager.start();
                onMusicChanged(playerController.getCurrentMusic());
            } else
                serviceManager.playPause();
            return START_STICKY;
        } else if ("music_action_change_music3".equals(action)) {
            isRunning = true;
            // The list is read back from PrefsStore under the action name, so changeMusicList must
            // store it before starting the service.
            List<MusicItem> list = (List) PrefsStore.get("music_action_change_music3", true);
            int index = intent.getIntExtra("music_action_data", 0);
            if (list == null || list.isEmpty())
                return START_STICKY;
            if (playerController.changeList(list, index)) {
                serviceManager.playMusic(playerController.getCurrentMusic());
                serviceManager.start();
                onMusicChanged(playerController.getCurrentMusic());
            } else
                serviceManager.playPause();
            return START_STICKY;
        } else if ("music_action_change_music4".equals(action)) {
            isRunning = true;
            LogUtil.log("MusicPlayer", "changeMusic() -- music service  MUSIC_ACTION_CHANGE_MUSIC4   0000--");
            List<MusicItem> list = (List) PrefsStore.get("music_action_change_music4", true);
            int index = intent.getIntExtra("music_action_data", 0);
            int current_point = intent.getIntExtra("video_current_point", 0);
            if (list != null && !list.isEmpty())
            {
                // The queue is set and loaded, then seeked to the position handed over from the
                // video, and only then started. Playback therefore begins at that point rather
                // than at zero.
                playerController.setQueue(list, index);
                serviceManager.playMusic(playerController.getCurrentMusic());
                serviceManager.seek(current_point);
                onMusicChanged(playerController.getCurrentMusic());
                serviceManager.start();
                LogUtil.log("MusicPlayer", "changeMusic() -- music service  MUSIC_ACTION_CHANGE_MUSIC4   11111--");
            }
            return START_STICKY;
        } else if ("music_action_add_music".equals(action)) {
            // Captured before adding, so the check at the end can tell whether this add filled an
            // empty queue.
            boolean isEmpty = playerController.isQueueEmpty();
            int errorType = 0;
            int count = 0;
            Serializable serializable = intent.getSerializableExtra("music_action_data");
            if (serializable instanceof MusicFolder) {
                MusicFolder folder = (MusicFolder) serializable;
                List<MusicItem> allList = FavouriteManager.getInstance().getMusicList(folder);
                // errorType selects the toast when nothing was added: 1 means the source had no
                // songs, 2 means the single song was already queued, and 0 means every song was
                // already queued.
                errorType = allList.size() == 0 ? 1 : 0;
                count = playerController.addFolder(folder);
            } else if (serializable instanceof MusicItem) {
                MusicItem music = (MusicItem) serializable;
                count = playerController.addMusic(music);
                Log.e("MyTest", "data: music" + music.getName());
                errorType = count == 0 ? 2 : 0;
            } else if (serializable instanceof ArrayList) {
                ArrayList<MusicItem> list = (ArrayList<MusicItem>) serializable;
                errorType = list.size() == 0 ? 1 : 0;
                count = playerController.addMusicList(list);
            }
            if (count == 0) {
                ToastUtil.showToast(getApplicationContext(), errorType == 1 ? R.string.list_contains_music_list_noone
                        : errorType == 2 ? R.string.list_contains_music_music_existed : R.string.list_contains_music_songs_existed);
            } else {
                ToastUtil.showToast(getApplicationContext(), 0, getApplicationContext().getString(R.string.enqueue_msg_count, count));
            }
            onListChanged();
            // The current music only needs refreshing when the queue was empty before
            if (!isEmpty || count <= 0)
                return START_STICKY;
        } else if ("music_action_swap_music".equals(action)) {
            int oldIndex = intent.getIntExtra("music_action_data", 0);
            int newIndex = intent.getIntExtra("music_action_data1", 0);
            playerController.swapMusic(oldIndex, newIndex);
            return START_STICKY;
        } else if ("opraton_action_update_widget".equals(action)) {
            updateWidget(playerController.getCurrentMusic(), serviceManager.isPlaying());
            return START_STICKY;
        } else if ("opraton_action_notify_list_chaned".equals(action)) {
            onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_album".equals(action)) {
            AlbumInfo albumInfo = (AlbumInfo) intent.getSerializableExtra("music_action_data");
            String artName = intent.getStringExtra("music_action_data1");
            if (albumInfo != null)
                playerController.updateAlbum(albumInfo, artName);
            return START_STICKY;
        } else if ("music_action_remove_music".equals(action)) {
            MusicItem music = (MusicItem) intent.getSerializableExtra("music_action_data");
            ArrayList<MusicItem> list = (ArrayList<MusicItem>) intent.getSerializableExtra("music_action_data1");
            // The current track is reloaded only when a removal actually changed the queue. A
            // single item is tried before the list.
            if ((music != null && playerController.removeMusic(music)) || (list != null && playerController.removeMusicList(list)))
                serviceManager.reloadCurrent();
            // Playback stops once the queue has been emptied, whichever removal emptied it.
            if (playerController.isQueueEmpty())
                serviceManager.stop();
            onListChanged();
            return START_STICKY;
        } else if ("music_action_clear".equals(action)) {
            serviceManager.stop();
            playerController.clearQueue();
            onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_music".equals(action)) {
            MusicItem music = (MusicItem) intent.getSerializableExtra("music_action_data");
            if (music != null) {
                playerController.updateMusic(music);
                return START_STICKY;
            }
        } else if ("opraton_action_check_queue".equals(action)) {
            isRunning = false;
            // A null list only refreshes the activities. A stored list is restored into the queue.
            ArrayList<MusicItem> list = (ArrayList<MusicItem>) PrefsStore.get("music_action_data", false);
            if (list != null)
                playerController.restoreQueue(list);
            else
                onListChanged();
            return START_STICKY;
        } else if ("opraton_action_update_music_queue".equals(action)) {
            isRunning = false;
            playerController.reloadQueue();
            onListChanged();
        } else if ("opraton_action_change_favourite".equals(action)) {
            MusicItem music = (MusicItem) intent.getSerializableExtra("music_action_data");
            // The extra must hold a music item, since its id is read directly.
            if (!FavouriteManager.getInstance().isFavourite(music.getId()))
                FavouriteManager.getInstance().addFavourite(music.getId(), 1);
            else
                FavouriteManager.getInstance().removeFavourite(music.getId(), 1);
        } else if ("opraton_action_change_mode".equals(action)) {
            // The play mode is applied, activities are told, and the widget is refreshed to show
            // the new mode.
            playerController.getPlayMode().apply();
            for (ActivityCallback callback : application.activities)
                callback.onPlayModeChanged();
            updateWidget(playerController.getCurrentMusic(), serviceManager.isPlaying());
            return START_STICKY;
        } else if ("opraton_action_auto_skin".equals(action)) {
            autoSkin = MyApplication.appHelper.isAutoSkin();
            for (ActivityCallback callback : application.activities)
                callback.updateSkin(autoSkin ? playerController.getCurrentMusic() : MusicItem.empty());
            return START_STICKY;
        } else {
            return START_STICKY;
        }
        // Only branches that did not return reach this: an add into a previously empty queue, an
        // update with no music, a queue reload and a favourite toggle.
        onMusicChanged(playerController.getCurrentMusic());
        return START_STICKY;
    }

    private void updateWidget(MusicItem music, boolean isPlaying) {
        if (LogUtil.isDebug)
            Log.d("MusicPlayService", "doUpdateWidget");
        // Widget work is posted to WidgetHelper rather than done here.
        WidgetHelper.post(new WidgetUpdateTask(this, music, isPlaying));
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

    public static final void removeMusic(Context context, MusicItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_remove_music");
        intent.putExtra("music_action_data", music);
        context.startService(intent);
    }

    public static final void changeMusic(Context context, MusicFolder folder, MusicItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music");
        intent.putExtra("music_action_data", folder);
        intent.putExtra("music_action_data1", music);
        context.startService(intent);
    }

    public static final void addMusic(Context context, Serializable data) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_add_music");
        intent.putExtra("music_action_data", data);
        context.startService(intent);
    }

    public static final void playMusicByPath(Context context, String path) {
        // The folder passed here only serves to fetch the full song list.
        MusicFolder music = new MusicFolder(-1, context.getString(R.string.music), 0);
        List<MusicItem> list = FavouriteManager.getInstance().getMusicList(music);
        int position = 0;
        // The scan does not stop at a match, so every entry with the given path sends its own list
        // change. With no match nothing is sent.
        for (MusicItem music1 : list) {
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

    public static final void sendActionWithMusic(Context context, String action, MusicItem music) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.putExtra("music_action_data", music);
        context.startService(intent);
    }

    public static void checkQueue(Context context, ArrayList<MusicItem> list) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("opraton_action_check_queue");
        // Stored before startService so the list is already there when onStartCommand reads it.
        PrefsStore.put("music_action_data", list);
        context.startService(intent);
    }

    public static final void changeMusicList(Context context, List<MusicItem> list, int index) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music3");
        intent.putExtra("music_action_data", index);
        // Stored before startService so the list is already there when onStartCommand reads it.
        PrefsStore.put("music_action_change_music3", list);
        context.startService(intent);
    }

    public static final void changeMusicListAt(Context context, List<MusicItem> list, int index, int current_point) {
        LogUtil.log("MusicPlayer", "changeMusic() -- music service --");
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_change_music4");
        intent.putExtra("music_action_data", index);
        intent.putExtra("video_current_point", current_point);
        // Stored before startService so the list is already there when onStartCommand reads it.
        PrefsStore.put("music_action_change_music4", list);
        context.startService(intent);
    }

    private void clearWidget() {
        WidgetHelper.post(new WidgetClearTask(this));
    }

    public static final void updateMusic(Context context, MusicItem music) {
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
    public static final void removeMusicList(Context context, ArrayList<MusicItem> list) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_remove_music");
        intent.putExtra("music_action_data1", list);
        context.startService(intent);
    }

    @Override
    public void onListChanged() {
        for (ActivityCallback callback : application.activities)
            callback.onListChanged();
    }

    @Override
    public void onMusicChanged(MusicItem music) {
        // The initialized flag follows the validity of the music last announced.
        application.isInitialized = music.isValid();
        for (ActivityCallback callback : application.activities) {
            callback.onMusicChanged(music);
            if (autoSkin) {
                callback.updateSkin(music);
            }
        }
        updateWidget(music, serviceManager.isPlaying());
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        for (ActivityCallback callback : application.activities)
            callback.onPlayingChanged(playing);
        updateWidget(playerController.getCurrentMusic(), serviceManager.isPlaying());
    }

    @Override
    public void onProgressChanged(int progress) {
        for (ActivityCallback callback : application.activities)
            callback.onProgressChanged(progress);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Stopping and resetting listeners happens only when something is playing.
        if (serviceManager.isPlaying()) {
            serviceManager.stop();
            onProgressChanged(0);
            onPlayingChanged(false);
        }
        // Settings are saved before the remote control and media button receiver are released.
        ConfigManager.getInstance().save();
        remoteControl.unregister(this);
        remoteControl = null;
        MediaButtonReceiver.release();
        super.onDestroy();
        // Only a real exit releases the shared ServiceManager and ends the process. Otherwise it
        // stays on the application for the next onCreate.
        if (application.isExiting) {
            serviceManager.release();
            System.exit(0);
        }
    }

}
