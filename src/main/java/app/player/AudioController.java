/*
 * Coordinates audio playback by keeping a play queue (an ItemUpdater) and a BassPlayer in step,
 * and by telling the rest of the app when either changes. Most public methods follow one pattern.
 * They change the queue and get an UpdateResult. If the current item changed, they disarm
 * stop-after-current, save the outgoing item's progress and load the new item into the player with
 * a numeric mode. Finally handleResult posts EventBus events, refreshes the service notification,
 * schedules a widget update and broadcasts metadata. The class also implements PlayerCallback, so
 * completion, preparation and play-state callbacks come back here and can advance the queue.
 * Methods that must run on the main thread repost themselves through MainHandler when called from
 * another thread.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.player.common.AppSettings;

import com.prisario.music.activity.base.AudioListener;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.mine.videoplayer.R;

import util.AppContext;
import util.FlagUtil;
import util.ListUtil;
import util.Logger;
import util.MainHandler;
import util.PathUtil;
import util.StringUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;
import common.PlaylistFileUtil;
import task.DelayedTaskRunner;

import audio.PlaybackController;
import data.MediaLibrary;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import display.MediaDisplayEvent;
import event.MediaPreparedEvent;
import g6.ModeEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import playerevents.PlayStateEvent;
import event.PlayErrorEvent;
import playerevents.SpeedEvent;
import app.bus.EventBus;
import player2.BassPlayer;
import player2.PlayCompleteInfo;
import player2.PlaybackListener;
import player2.PlayerCallback;
import player2.PlayerManager;
import player2.SurfaceTarget;
import mode.PlayMode;
import mode.PlayModeIcons;
import playback.session.AudioEffectManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lazily created singleton. It registers itself as the player's listener, so player callbacks land
 * in the onXxx methods below.
 */
public class AudioController implements PlayerCallback {
    /**
     * Armed by setSleepAfter(true). On the next completion, onPlayerStateChanged stops the
     * SleepTimer and reloads the same item instead of advancing. cancelSleepTimer clears it on any
     * item change, so a manual skip disarms it.
     */
    private boolean sleepAfterCurrent;
    private boolean sleepAfterList;
    /**
     * Created once in the constructor with the default play mode. Within this class currentQueue
     * is assigned only in the constructor, so methods that use defaultQueue directly (playList,
     * filterSongs, clearQueue, addListNext, the error retry path) act on the same queue as the
     * rest.
     */
    private final ItemUpdater defaultQueue;
    private ItemUpdater currentQueue;
    /**
     * Records plays and playback positions; fed by startPlayback, onMediaPrepared,
     * onPlayModeChanged and saveProgress.
     */
    private PlayerSettings playRecorder;
    /**
     * Application context from AppContext, used for broadcasts, toasts, string resources and
     * service actions.
     */
    private Context context;
    /**
     * Created in the constructor and given this controller as its listener before any other call
     * reaches it.
     */
    private final BassPlayer player;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AudioController instance;

    /**
     * Set by playPrevious when it moved to another item. If that item then fails to play, the
     * delayed retry in onPlayerStateChanged steps backwards instead of forwards, so skipping over
     * broken files keeps the user's direction. resetPrevious clears it on every other kind of item
     * change.
     */
    private boolean previousPending;

    private String pendingText = "";
    /**
     * One shared Runnable instance, so schedulePlay and pausePlayback can remove a pending delayed
     * play by identity.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerManager.getInstance().play();
        }
    };


    /**
     * Fans a queue change out to listeners. The result flags are read as item-changed and
     * list-changed, as playList's UpdateResult.of(itemChanged, true) shows. A list-only change
     * posts a QueueChangedEvent and updates the widget. An item change refreshes the notification,
     * posts a MusicChangedEvent (which also updates the widget) and sends a metachanged broadcast.
     * For example, of(true, false) from the repeat path runs only the item branch.
     */
    private void handleResult(ItemUpdater.UpdateResult result) {

        if (Logger.DEBUG) {
            Log.v("AudioController", result.toString());
        }


        // Nothing is sent unless the result reports a change and at least one of the two specific
        // flags is set.
        if (result.isChanged() && (result.isListChanged() || result.isItemChanged())) {

            if (result.isListChanged()) {

                notifyMusicListChanged();
                // When the item also changed, notifyMusicChanged below updates the widget, so it
                // is skipped here to avoid two updates.
                if (!result.isItemChanged()) {
                    updateWidget();
                }

            }


            if (result.isItemChanged()) {


                // getCurrentItem never returns null, so the broadcast code below can read fields
                // without a check.
                MediaItem currentItem = getCurrentItem();


                sendUpdateNotification("handleQueueResult");

                notifyMusicChanged(currentItem);
                sendMetaChanged(currentItem);
            }


        }

    }

    /**
     * Broadcasts the "com.android.music.metachanged" action with the item's id, title, album,
     * artist, duration and this package name. Only audio items trigger it; other media types send
     * nothing.
     */
    private void sendMetaChanged(MediaItem currentItem) {


        if (currentItem.isAudio()) {


            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("id", currentItem.getId());
            intent.putExtra("track", currentItem.getTitle());
            intent.putExtra("album", currentItem.getAlbum());
            intent.putExtra("artist", currentItem.getArtist());
            intent.putExtra("duration", currentItem.getDuration());
            intent.putExtra("package", context.getPackageName());


            context.sendBroadcast(intent);
        }
    }

    /**
     * Same extras as sendMetaChanged plus the playing flag; onPlayingChanged calls it on every
     * play/pause transition, again only for audio items.
     */
    private void sendPlayStateChanged(MediaItem currentItem, boolean isPlaying) {

        if (currentItem.isAudio()) {

            Intent intent = new Intent("com.android.music.playstatechanged");

            intent.putExtra("id", currentItem.getId());
            intent.putExtra("track", currentItem.getTitle());
            intent.putExtra("album", currentItem.getAlbum());
            intent.putExtra("artist", currentItem.getArtist());
            intent.putExtra("duration", currentItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", isPlaying);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Posts a ModeEvent carrying the queue's current mode, then schedules a widget update so the
     * widget's mode icon follows.
     */
    private void notifyModeChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyModeChanged");
        }
        EventBus.getInstance().post(ModeEvent.create(getAudioMode()));

        updateWidget();


    }

    /**
     * Queries the library for a set's items. A null set becomes MediaSet(-1). The third argument
     * to queryItems is true whenever the id is negative. For example, null gives id -1 and the
     * call queryItems(0, set, true).
     */
    private List loadSetTracks(MediaSet data) {


        if (data == null) {

            data = new MediaSet(-1);
        }


        return MediaLibrary.queryItems(0, data, data.getId() < 0);
    }

    private void resetPrevious() {


        if (previousPending) {
            previousPending = false;
        }

    }

    /**
     * Fills an empty queue from loadSetTracks(null) starting at index 0. playListAt may repost
     * itself to the main thread, so off the main thread the queue can still be empty when this
     * returns; startPlayback checks the size again for that reason.
     */
    private void ensureQueue() {
        if (currentQueue.size() == 0) {
            playListAt(loadSetTracks(null), 0);
        }
    }



    /**
     * currentQueue starts as the same object as defaultQueue, and the player's listener is set
     * right after the player is created.
     */
    private AudioController() {
        defaultQueue = new ItemUpdater(PlayModeIcons.getDefaultMode());
        currentQueue = defaultQueue;
        player = new BassPlayer();
        player.setListener(this);
        context = AppContext.getInstance().getContext();
        playRecorder = new PlayerSettings();
        pendingText = "";
    }


    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static AudioController getInstance() {

        if (instance == null) {

            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }

            }

        }

        return instance;
    }

    /**
     * The mode is stored on the queue, not here, so it follows whatever currentQueue holds.
     */
    public PlayMode getAudioMode() {

        return currentQueue.getMode();
    }

    /**
     * Only sets flags. sleepAfterCurrent is cleared elsewhere: by cancelSleepTimer, by
     * onSleepTimeout and on completion. Calling with false does not clear sleepAfterCurrent.
     */
    public void setSleepAfter(boolean after) {

        if (after) {
            sleepAfterCurrent = true;
        } else {
            sleepAfterList = true;
        }


    }


    /**
     * Never null. An empty queue yields MediaItem.createEmpty(getDefaultIndex()), that is
     * createEmpty(0). Callers such as cancelSleepTimer(getCurrentItem().getMediaType()) rely on
     * this.
     */
    public MediaItem getCurrentItem() {
        MediaItem currentItem = (MediaItem) currentQueue.getCurrentItem();
        if (currentItem == null) {
            currentItem = MediaItem.createEmpty(getDefaultIndex());
        }
        return currentItem;
    }

    /**
     * Applies the speed to the player and as parameter 0 of the audio effect manager. It is
     * persisted only when save is true. The custom event carries type 2 and reads getSpeed() after
     * the player was changed, so its "current" value is what the player now reports.
     */
    public void setSpeed(float speed, boolean save) {

        player.setSpeed(speed);
        AudioEffectManager.getInstance().setParameter(0, speed);
        if (save) {
            AppSettings.getInstance().saveSpeed(speed);
        }
        EventBus.getInstance().post(SpeedEvent.create(speed));
        postCustomEvent(new PlayerEvents.PlayerEventData(PlayerEvents.current(getSpeed()), PlayerEvents.target(speed), 2));


    }

    /**
     * With direct true the caller gets whatever getItems returns. Otherwise it gets a new
     * ArrayList snapshot that later queue changes do not affect.
     */
    public List getQueueItems(boolean direct) {
        return direct ? currentQueue.getItems() : new ArrayList(currentQueue.getItems());
    }

    /**
     * Same as applyVolumes with boost fixed to true.
     */
    public void setVolumeBoth(float left, float right) {


        applyVolumes(left, right, true);
    }

    public int getCurrentIndex() {
        return currentQueue.getIndex();
    }

    public void applyVolumes(float left, float right, boolean boost) {

        player.setVolume(left, right, boost);
    }

    public int getPlayPosition() {
        return this.player.getCurrentPosition();
    }

    /**
     * Starts playing a media set. After the fallback loads, the steps run in order: install a
     * disabled SurfaceTarget, switch back to the default mode, replace the queue only if its
     * contents differ, let next(false) pick the item, then load it with mode 5 under continuous
     * play or 1 otherwise. handleResult runs last, so listeners hear about the change after the
     * player already has the item.
     */
    public void playList(MediaSet data, List list) {

        if (data == null) {
            return;
        }


        // 为空 自己去加载播放列表
        if (ListUtil.isEmpty(list)) {
            list = loadSetTracks(data);
        }
        // 为空 再次尝试加载播放列表
        if (ListUtil.isEmpty(list)) {
            list = loadSetTracks(null);
        }
        // 还是为空直接返回
        if (ListUtil.isEmpty(list)) {
            return;
        }


        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);
        // Starting a list always switches back to the default mode PlayModeIcons.getDefaultMode().
        if (!getAudioMode().isDefault()) {
            this.setAudioMode(PlayModeIcons.getDefaultMode());
        }

        // The equality check avoids rebuilding the queue, and reporting a list change, when the
        // same tracks are started again.
        boolean changed = !ListUtil.equalsList(this.defaultQueue.getItems(), list);
        if (changed) {
            currentQueue.setList(list, 0);
        }


        ItemUpdater.UpdateResult updateResult = this.defaultQueue.next(false);

        // A replaced list must be reported even when next(false) alone saw no list change, so the
        // list flag is forced to true and the item flag is kept.
        if (changed) {
            updateResult = ItemUpdater.UpdateResult.of(updateResult.isItemChanged(), true);
        }


        // Only a real item change resets the previous-direction flag and disarms
        // stop-after-current.
        if (updateResult.isItemChanged()) {


            resetPrevious();
            MediaItem currentItem = getCurrentItem();
            cancelSleepTimer(currentItem.getMediaType());
        }


        if (AppSettings.getInstance().isContinuousPlay()) {
            this.player.playItem(getCurrentItem(), 5);
        } else {
            this.player.playItem(getCurrentItem(), 1);
        }


        handleResult(updateResult);
    }

    /**
     * Falls back to a default SurfaceTarget when PlayerManager has no listener, so callers never
     * get null.
     */
    public PlaybackListener getDisplay() {

        PlaybackListener listener = PlayerManager.getInstance().getListener();


        return listener == null ? SurfaceTarget.createDefault() : listener;
    }

    /**
     * Progress is saved first because it is read from the player, which stop would reset. Then
     * stop-after-current is disarmed, the PlaybackManager is marked inactive, and the player is
     * stopped with a completion callback.
     */
    public void exitApp(boolean exitService) {
        this.saveProgress(this.getPlayPosition());
        MediaItem item = this.getCurrentItem();

        this.cancelSleepTimer(item.getMediaType());
        PlaybackManager.getInstance().setActive(false);
        this.player.stop(false, new Runnable() {
            @Override
            public void run() {
                // The exit action goes to the service only after the player has finished stopping,
                // and only when exitService is true.
                if (exitService) {
                    MusicPlayService.sendAction(AudioController.this.context, "opraton_action_exit");
                }

            }
        });
    }

    /**
     * Returns the live listener list, so changes made through it affect postCustomEvent directly.
     */
    public List<BaseActivityCallback> getListeners() {

        return this.listeners;
    }

    /**
     * Only the queue order changes here; the player is not touched, and handleResult reports
     * whatever the move returns.
     */
    public void moveQueueItem(int from, int to) {

        this.handleResult(this.currentQueue.move(from, to));
    }

    public float getSpeed() {

        return this.player.getPlaybackSpeed();
    }


    /**
     * Copies every field of the given item into the matching queue entry through copyFrom, then
     * reports the result. Unlike updateItemAsync it runs on the calling thread and returns the
     * result.
     */
    public ItemUpdater.UpdateResult updateItem(MediaItem mediaItem) {

        // The anonymous callback adapts the untyped update(Object, Object) to a typed apply; the
        // first argument receives the fields of the second.
        ItemUpdater.UpdateResult updateResult = this.currentQueue.updateItem(mediaItem, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.copyFrom(mediaItem2);
            }

            @Override
            public void update(Object obj, Object obj2) {
                this.apply((MediaItem) obj, (MediaItem) obj2);
            }
        });

        handleResult(updateResult);

        return updateResult;
    }

    public int getQueueCount() {

        return this.currentQueue.size();
    }

    /**
     * On the main thread it updates and reports at once. From any other thread it reposts itself
     * to the main handler and returns immediately, so the change takes effect later.
     */
    public void updateItemAsync(final MediaItem item, final ItemUpdater.UpdateCallback itemUpdater) {

        if (BackgroundExecutor.isMainThread()) {


            ItemUpdater.UpdateResult updateResult = this.currentQueue.updateItem(item, itemUpdater);
            this.handleResult(updateResult);
        } else {


            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.updateItemAsync(item, itemUpdater);
                }
            });

        }


    }

    /**
     * Always 0; used as the index for the placeholder item of an empty queue.
     */
    public int getDefaultIndex() {
        return 0;
    }


    /**
     * Full-field update for every queue entry that updateItems matches against the given list.
     */
    public void updateAllItems(List list) {
        this.updateListItems(list, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem item, MediaItem item2) {
                item.copyFrom(item2);
            }

            @Override
            public void update(Object o, Object obj) {
                this.apply((MediaItem) o, (MediaItem) obj);
            }
        });
    }

    /**
     * A negative pitch from the player is reported as 1.0. For example, -1 returns 1.0, while 0 is
     * returned unchanged.
     */
    public float getPitch() {


        float pitch = this.player.getPitch();

        return pitch < 0 ? 1.0F : pitch;
    }

    public void updateListItems(List list, ItemUpdater.UpdateCallback itemUpdater) {

        this.handleResult(this.currentQueue.updateItems(list, itemUpdater));
    }


    /**
     * Builds a probe item carrying only album, artist and artwork. Matching queue entries receive
     * only the artwork, applied asynchronously on the main thread.
     */
    public void setAlbumItem(AlbumData data) {

        MediaItem item = new MediaItem();
        item.setAlbum(data.getAlbum());
        item.setArtist(data.getArtist());
        item.setArtwork(data.getArtwork());

        this.updateItemAsync(item, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem item, MediaItem item2) {
                item.setArtwork(item2.getArtwork());
            }

            @Override
            public void update(Object mediaItem, Object obj) {
                this.apply((MediaItem) mediaItem, (MediaItem) obj);
            }
        });
    }

    /**
     * Compares the current thread with the main looper's thread; the other methods here use
     * BackgroundExecutor.isMainThread instead.
     */
    public boolean isMainThread() {

        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * The callback ignores its second argument and sets the captured album artwork on every
     * matched queue entry.
     */
    public void updateSetAlbum(List list, AlbumData data) {

        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }


        this.updateListItems(list, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem item, MediaItem item2) {
                item.setArtwork(data.getArtwork());
            }

            @Override
            public void update(Object mediaItem, Object obj) {
                this.apply((MediaItem) mediaItem, (MediaItem) obj);
            }
        });
    }

    /**
     * Raw LinkedList of AudioListener objects. addListener keeps entries unique, and
     * postCustomEvent reads it only on the main thread. As a field initializer it is ready before
     * the constructor body runs, even though it is declared after the methods that use it.
     */
    private final List listeners = new LinkedList();

    public boolean isPlaying() {

        return this.player.isPlaying();
    }

    /**
     * Sends ACTION_UPDATE_NOTIFICATION to MusicPlayService.
     */
    public void sendUpdateNotification(String method) {

        MusicPlayService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
    }

    public boolean isSleepAfterCurrent(int index) {

        return this.sleepAfterCurrent;
    }


    /**
     * saveProgress runs before playItem because it pairs the position with the player's current
     * item, which is still the outgoing one at that point. The player reloads with mode 5 even
     * when the queue did not move, but handleResult runs only on an actual change.
     */
    public void playNext() {


        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        this.ensureQueue();
        ItemUpdater.UpdateResult updateResult = this.currentQueue.next(false);


        if (updateResult.isItemChanged()) {
            resetPrevious();

            MediaItem currentItem = getCurrentItem();

            cancelSleepTimer(currentItem.getMediaType());

            saveProgress(getPlayPosition());
        }
        this.player.playItem(getCurrentItem(), 5);

        if (updateResult.isItemChanged()) {
            this.handleResult(updateResult);

        }

    }

    public void notifyMusicChanged(MediaItem item) {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicChanged");
        }
        // notifyMusicChanged always schedules a widget update after posting the event.
        EventBus.getInstance().post(MusicChangedEvent.create(item));

        updateWidget();
    }


    public void notifyMusicListChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicListChanged");
        }
        // The -1, -1 arguments are passed the same way from every caller in this class.
        EventBus.getInstance().post(QueueChangedEvent.create(-1, -1));
    }

    /**
     * The broadcast runs through DelayedTaskRunner under the key "updateWidget" after a delay of
     * 50. setPackage limits APPWIDGET_UPDATE to this app's own widgets.
     */
    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "updateWidget");
        }


        DelayedTaskRunner.runDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Log.v("AudioController", "updateWidget2");
                }
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setPackage(context.getPackageName());
                intent.setFlags(32);
                context.sendBroadcast(intent);
            }
        }, 50);
    }

    /**
     * Disarms stop-after-current, pauses the player and posts PlayStateEvent(false).
     */
    public void pausePlayback() {


        // A pending timed play from schedulePlay is dropped so it cannot fire after a manual
        // pause.
        MainHandler.getInstance().remove(playRunnable);


        MediaItem item = getCurrentItem();
        this.cancelSleepTimer(item.getMediaType());

        this.player.pause();
        EventBus.getInstance().post(new PlayStateEvent(false));
    }

    /**
     * Like pausePlayback but calls pauseNow, posts no PlayStateEvent and leaves a delayed play
     * from schedulePlay in place.
     */
    public void pauseNow() {

        MediaItem item = getCurrentItem();

        this.cancelSleepTimer(item.getMediaType());

        this.player.pauseNow();
    }


    /**
     * Makes sure there is something to play: a toast is shown if the queue stays empty or the item
     * has no path. It resumes if the player already holds this item, and otherwise loads it with
     * mode 1. The last-played stamp and play record run on a background thread; they read
     * getCurrentItem at run time, so they see whatever item is current then.
     */
    public void startPlayback() {

        MediaItem item = getCurrentItem();
        this.cancelSleepTimer(item.getMediaType());

        ensureQueue();

        // Checked again because ensureQueue may have posted its work to the main thread, or the
        // library may have returned no tracks.
        if (currentQueue.size() == 0) {

            ToastUtil.show(this.context, R.string.list_is_empty);

            return;
        }


        MediaItem currentItem = this.getCurrentItem();


        if (TextUtils.isEmpty(currentItem.getPath())) {


            ToastUtil.show(context, context.getString(R.string.invalid_music, currentItem.getTitle()));
            return;
        }
        if (this.player.hasCurrentItem() && currentItem.equals(this.player.getCurrentItem())) {

            this.player.resume();
        } else {

            this.player.playItem(currentItem, 1);
        }

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioController.this.getCurrentItem().setLastPlayTime(System.currentTimeMillis());
                AudioController.this.playRecorder.recordPlay(AudioController.this.getCurrentItem());
            }
        });

        EventBus.getInstance().post(new PlayStateEvent(true));
    }


    /**
     * The delayed run calls PlayerManager.play() directly, so it skips startPlayback's empty-queue
     * check, path check and play recording.
     */
    public void schedulePlay(long duration) {
        // Only one timed play can be pending; a new call replaces the old delay (in
        // milliseconds).
        MainHandler.getInstance().remove(playRunnable);

        MainHandler.getInstance().postDelayed(playRunnable, duration);
    }

    /**
     * Despite its name, this receives progress events: each one is forwarded on the bus and its
     * position is stored through playRecorder.
     */
    @Override
    public void onPlayModeChanged(MusicProgressEvent event) {

        EventBus.getInstance().post(event);

        playRecorder.updateProgress(event.getPosition());

    }

    public void togglePlayPause() {

        if (isPlaying()) {

            pausePlayback();
        } else {
            startPlayback();
        }

    }

    /**
     * A play is recorded only when the prepared item can play and the player is already playing,
     * so loads that leave the player paused are not counted.
     */
    @Override
    public void onMediaPrepared(MediaItem item, boolean canPlay) {


        if (Logger.DEBUG) {
            Log.e("AudioController", "onPrepared:" + item.getTitle() + " preparing:" + canPlay);
        }

        EventBus.getInstance().post(MediaPreparedEvent.create(item, canPlay));
        if (canPlay && this.isPlaying()) {
            item.setLastPlayTime(System.currentTimeMillis());


            this.playRecorder.recordPlay(item);
        }

    }

    /**
     * Delivers the event to every listener on the main thread; from other threads it reposts
     * itself, so delivery there is asynchronous.
     */
    public void postCustomEvent(final Object event) {


        if (BackgroundExecutor.isMainThread()) {


            for (AudioListener audioListener : (List<AudioListener>) listeners) {
                audioListener.onCustomEvent(event);
            }


        } else {


            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    AudioController.this.postCustomEvent(event);
                }
            });
        }


    }


    /**
     * Handles the end of an item. A clean end saves full-length progress. Then, in priority order:
     * stop-after-current, repeat-once, advance, or error handling with a delayed retry.
     */
    @Override
    public void onPlayerStateChanged(final PlayCompleteInfo info) {

        if (Logger.DEBUG) {
            Log.e(this.getClass().getSimpleName(), "onCompleted:" + info.toString());
        }
        if (!info.hasError()) {

            // Saving the item's duration marks it as played to the end rather than at its last
            // reported position.
            this.saveProgress(this.getCurrentItem().getDuration());

            resetPrevious();
        }

        // Stop-after-current ends here: the timer is stopped and the queue does not advance, so
        // nothing starts after the finished item; it is loaded again paused, as at the list's end.
        if (sleepAfterCurrent) {

            sleepAfterCurrent = false;
            SleepTimer.getInstance().stop();
            this.player.playItem(this.getCurrentItem(), 12);
            return;
        }


        // Repeat type 4 (play once) reloads the same item, paused, instead of advancing; the
        // result is forced to "item changed" so the UI and notification refresh even though the
        // queue did not move.
        boolean repeatFlag = PlayModeIcons.getRepeatType(getAudioMode()) == 4;
        if (repeatFlag) {

            this.player.playItem(this.getCurrentItem(), 12);
            this.handleResult(ItemUpdater.UpdateResult.of(true, false));

        } else {

            if (!info.hasError()) {

                // next(true) returns no change at the end of a non-repeating list. The last item
                // is then reloaded paused with mode 12 and reported as an item change so the UI
                // refreshes.
                ItemUpdater.UpdateResult updateResult = this.currentQueue.next(true);

                if (updateResult.isChanged()) {
                    this.player.playItem(this.getCurrentItem(), 5);
                } else {

                    this.player.playItem(this.getCurrentItem(), 12);
                    updateResult = ItemUpdater.UpdateResult.of(true, false);
                }
                this.handleResult(updateResult);
            } else {

                // The toast depends on the error code: 2 shows the format message, 1 the
                // not-exists message, and any other code the generic one. No toast appears if the
                // failed item has no title.
                MediaItem item = info.getItem();
                if (!TextUtils.isEmpty(item.getTitle())) {
                    String message;
                    if (info.getError() == 2) {
                        message = AudioController.this.context.getString(R.string.invalid_music_format, new Object[]{item.getTitle()});
                    } else if (info.getError() == 1) {
                        message = AudioController.this.context.getString(R.string.invalid_music_not_exists, new Object[]{item.getTitle()});
                    } else {
                        message = AudioController.this.context.getString(R.string.invalid_music, new Object[]{item.getTitle()});
                    }

                    ToastUtil.show(AudioController.this.context, message);
                }

                // The retry happens only if playback was running when the failure came; it is
                // scheduled under "TAG_PLAY_NEXT" with a delay of 2000.
                if (info.isPlayingWhenComplete()) {


                    DelayedTaskRunner.runDelayed("TAG_PLAY_NEXT", new Runnable() {
                        @Override
                        public void run() {

                            // Error 3 reloads the same current item with mode 5 instead of moving
                            // in the queue.
                            if (info.getError() == 3) {
                                AudioController.this.player.playItem(AudioController.this.getCurrentItem(), 5);
                                return;
                            }

                            ItemUpdater.UpdateResult updateResult;


                            if (AudioController.this.previousPending) {
                                updateResult = AudioController.this.defaultQueue.previous();
                            } else {
                                updateResult = AudioController.this.defaultQueue.next(true);
                            }

                            if (Logger.DEBUG) {
                                Log.e("AudioController", "onError:" + updateResult.toString());
                            }
                            MediaItem currentItem = AudioController.this.getCurrentItem();
                            // Playback moves on only if the queue moved to a different item than
                            // the failed one. Otherwise the item is reloaded with 12 and not
                            // started, which ends a skip chain, for example in a one-item queue
                            // whose file cannot play.
                            if (updateResult.isChanged() && !StringUtil.isEqual(currentItem, item)) {
                                AudioController.this.player.playItem(currentItem, 5);
                                AudioController.this.handleResult(updateResult);
                            } else {
                                AudioController.this.player.playItem(currentItem, 12);
                            }


                        }
                    }, 2000);
                }

            }

        }


    }


    /**
     * Mirrors playNext but steps back and sets previousPending, so if the earlier item fails, the
     * retry keeps going backwards.
     */
    public void playPrevious() {


        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        this.ensureQueue();
        ItemUpdater.UpdateResult updateResult = this.currentQueue.previous();


        if (updateResult.isItemChanged()) {
            this.previousPending = true;

            MediaItem currentItem = this.getCurrentItem();


            this.cancelSleepTimer(currentItem.getMediaType());
            this.saveProgress(this.getPlayPosition());
        }
        this.player.playItem(this.getCurrentItem(), 5);

        if (updateResult.isItemChanged()) {
            this.handleResult(updateResult);
        }

    }

    /**
     * Runs on the main thread, reposting itself otherwise. It updates PlaybackController's playing
     * flag, the notification and the widget, posts MusicStateEvent, then sends the
     * playstatechanged broadcast for the current item.
     */
    @Override
    public void onPlayingChanged(final boolean playing) {

        if (BackgroundExecutor.isMainThread()) {

            PlaybackController.setPlaying(playing);
            this.sendUpdateNotification("onStateChanged");
            this.updateWidget();
            EventBus.getInstance().post(MusicStateEvent.create(playing, 0));

            MediaItem currentItem = getCurrentItem();

            this.sendPlayStateChanged(currentItem, playing);

        } else {

            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.onPlayingChanged(playing);
                }
            });
        }


    }

    /**
     * Forwards the player's PlayErrorEvent unchanged to the bus.
     */
    @Override
    public void onPlaylistChanged(PlayErrorEvent event) {

        EventBus.getInstance().post(event);
    }

    /**
     * Stops only the player, with no completion callback; the queue and saved progress are left as
     * they are.
     */
    public void stopPlayback() {

        this.player.stop(false, null);
    }


    /**
     * If the removed entry was the current item, the new current item is loaded with mode 1 while
     * playing or 8 while paused. An emptied queue restores the default SurfaceTarget and calls
     * exitApp(true). handleResult still runs afterwards.
     */
    public ItemUpdater.UpdateResult removeItemAt(int index) {

        ItemUpdater.UpdateResult updateResult = this.currentQueue.remove(index);


        if (updateResult.isItemChanged()) {

            this.resetPrevious();

            MediaItem currentItem = this.getCurrentItem();


            this.cancelSleepTimer(currentItem.getMediaType());
            this.saveProgress(this.getPlayPosition());
            this.player.playItem(this.getCurrentItem(), isPlaying() ? 1 : 8);

            if (this.currentQueue.size() == 0) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
                this.exitApp(true);
            }

        }
        handleResult(updateResult);

        return updateResult;
    }

    public ItemUpdater.UpdateResult removeItem(MediaItem item) {
        // An item that is not found gives -1, which is passed to currentQueue.remove unchanged.
        return removeItemAt(QueueHelper.indexOf(currentQueue.getItems(), item, -1));

    }


    /**
     * Removes every listed item from the queue. On the main thread it returns the result. From any
     * other thread it reposts itself and returns null, so callers there cannot read the outcome.
     */
    public ItemUpdater.UpdateResult replaceQueue(List list) {

        if (BackgroundExecutor.isMainThread()) {

            ItemUpdater.UpdateResult updateResult = this.currentQueue.removeAll(list);


            // A disabled SurfaceTarget left in place on an empty queue is replaced with the
            // default one.
            if (updateResult.isChanged() && updateResult.isListChanged() && this.currentQueue.size() == 0) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
            }


            if (updateResult.isItemChanged()) {
                resetPrevious();

                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                saveProgress(getPlayPosition());

                this.player.playItem(this.getCurrentItem(), isPlaying() ? 1 : 8);
            }


            if (this.currentQueue.size() == 0) {
                exitApp(true);
            }

            handleResult(updateResult);

            // Listeners get a queue refresh even when handleResult sent none, for example when
            // nothing matched.
            if (!updateResult.isListChanged()) {
                notifyMusicListChanged();
            }
            return updateResult;
        } else {


            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.replaceQueue(list);
                }
            });
        }
        return null;
    }


    public void removeListener(AudioListener audioListener) {
        this.listeners.remove(audioListener);
    }


    public void removeMusicInFolder(String pathname) {

        // Wraps a single folder path as a one-element list.
        removeMusicInFolders(ListUtil.asList(pathname));
    }


    /**
     * Removes queue entries whose PathUtil.getParentPath equals one of the given folder strings,
     * using list equality. Like replaceQueue it reposts itself when called off the main thread,
     * and it always ends with at least one QueueChangedEvent.
     */
    public void removeMusicInFolders(final List folders) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }

        if (BackgroundExecutor.isMainThread()) {


            ItemUpdater.UpdateResult updateResult = this.defaultQueue.filterByFolder(new ItemUpdater.ItemFilter() {
                public boolean accept(MediaItem mediaItem, int index) {
                    return folders.contains(PathUtil.getParentPath(mediaItem.getPath()));
                }

                @Override
                public boolean matches(Object obj, int position) {
                    return this.accept((MediaItem) obj, position);
                }
            });


            if (updateResult.isItemChanged()) {

                resetPrevious();


                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                // A replacement current item keeps the previous state: mode 1 if playing, 8 if
                // not.
                this.player.playItem(this.getCurrentItem(), isPlaying() ? 1 : 8);
            }

            handleResult(updateResult);

            if (!updateResult.isListChanged()) {
                notifyMusicListChanged();
            }
        } else {

            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.removeMusicInFolders(folders);
                }
            });
        }


    }

    public void addListener(AudioListener listener) {


        // Duplicates are detected with contains, that is by equals, so the same listener is never
        // notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }


    }


    /**
     * If PlayerManager's listener is in any state other than 4, a disabled SurfaceTarget is
     * installed and the queue add is told it is replaying. The queue receives item.copy(). The
     * toast always reports a count of 1, shown before the add.
     */
    public void addToQueue(MediaItem item) {

        if (item != null) {
            int state = PlayerManager.getInstance().getListener().getState();
            boolean replaying = false;

            if (state != 4) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);
                replaying = true;
            }


            ToastUtil.show(this.context, QueueHelper.formatCount(this.context, R.string.enqueue_msg_count, 1));

            ItemUpdater.UpdateResult updateResult = this.currentQueue.addItem(item.copy(), replaying);


            if (updateResult.isItemChanged()) {
                resetPrevious();


                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                this.saveProgress(this.getPlayPosition());
                this.player.playItem(this.getCurrentItem(), 5);
            }

            this.handleResult(updateResult);
        }


    }

    /**
     * Stores the position against the player's current item, not the queue's. That is why callers
     * save before calling playItem: the position belongs to the item being left.
     */
    public void saveProgress(int position) {

        this.playRecorder.saveProgress(this.player.getCurrentItem(), position);
    }


    /**
     * An empty list does nothing, with no toast. Otherwise each item is copied and the toast shows
     * the number added.
     */
    public void addAllToQueue(List list) {

        if (!list.isEmpty()) {

            List toAdd = new ArrayList(list.size());
            for (MediaItem item : (List<MediaItem>) list) {
                toAdd.add(item.copy());
            }

            int state = PlayerManager.getInstance().getListener().getState();
            boolean replaying = false;

            if (state != 4) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);
                replaying = true;
            }


            ToastUtil.show(this.context, QueueHelper.formatCount(this.context, R.string.enqueue_msg_count, toAdd.size()));

            ItemUpdater.UpdateResult updateResult = this.currentQueue.addItems(toAdd, replaying);


            if (updateResult.isItemChanged()) {
                resetPrevious();


                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                this.saveProgress(this.getPlayPosition());
                this.player.playItem(this.getCurrentItem(), 5);
            }

            this.handleResult(updateResult);
        }


    }

    /**
     * The notification is refreshed because it shows the position.
     */
    public void seekTo(int position, boolean seekCurrent) {
        this.player.seekTo(position, seekCurrent);
        this.sendUpdateNotification("seek");
    }


    /**
     * updateMode is read before the add. When the queue was empty, the new item is loaded with 12
     * instead of 5; for example, adding to an empty queue gives size 0, then mode 12.
     */
    public void addItemNext(MediaItem item) {

        if (item != null) {
            boolean updateMode = getQueueCount() == 0;
            boolean replaying = false;

            if (PlayerManager.getInstance().getListener().getState() != 4) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);
                replaying = true;
            }


            ToastUtil.show(this.context, QueueHelper.formatCount(this.context, R.string.enqueue_msg_count, 1));

            ItemUpdater.UpdateResult updateResult = this.currentQueue.addNext(item.copyAsNext(), replaying);


            if (updateResult.isItemChanged()) {
                resetPrevious();


                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                this.saveProgress(this.getPlayPosition());
                this.player.playItem(this.getCurrentItem(), updateMode ? 12 : 5);
            }

            this.handleResult(updateResult);
        }


    }

    /**
     * Clamps only at 0; the upper end is left to the player. For example, position 3000 with
     * forward -5000 gives -2000, which becomes 0.
     */
    public void seekBy(int forward, boolean seekCurrent) {

        int seekNext = this.player.getCurrentPosition() + forward;

        if (seekNext < 0) {
            seekNext = 0;
        }

        if (Logger.DEBUG) {
            Log.e("SeekDebug", "seekBy :" + seekNext);
        }

        this.player.seekTo(seekNext, seekCurrent);
    }

    /**
     * Same flow as addItemNext for many items, with copyAsNext copies added through
     * defaultQueue.addAllNext. replaying starts true and is turned off only when the listener's
     * state is 4.
     */
    public void addListNext(List list) {


        if (!list.isEmpty()) {
            boolean updateMode = getQueueCount() == 0;
            boolean replaying = true;

            List toAdd = new ArrayList(list.size());
            for (MediaItem item : (List<MediaItem>) list) {
                toAdd.add(item.copyAsNext());
            }

            if (PlayerManager.getInstance().getListener().getState() != 4) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);
            } else {
                replaying = false;
            }

            ToastUtil.show(this.context, QueueHelper.formatCount(this.context, R.string.enqueue_msg_count, toAdd.size()));

            ItemUpdater.UpdateResult updateResult = this.defaultQueue.addAllNext(toAdd, replaying);


            if (updateResult.isItemChanged()) {
                resetPrevious();


                MediaItem currentItem = getCurrentItem();
                cancelSleepTimer(currentItem.getMediaType());
                this.saveProgress(this.getPlayPosition());
                this.player.playItem(this.getCurrentItem(), updateMode ? 12 : 5);
            }

            this.handleResult(updateResult);


        }


    }


    /**
     * Changes the mode on the queue, persists it through PlayModeIcons, refreshes the
     * notification, then posts the ModeEvent and widget update.
     */
    public void setAudioMode(PlayMode mode) {

        this.currentQueue.setMode(mode);

        PlayModeIcons.saveMode(mode);

        this.sendUpdateNotification("setAudioMode");


        notifyModeChanged();
    }

    /**
     * Acts only while stop-after-current is armed: it clears the flag, cancels the SleepTimer and
     * shows a toast. Every item change calls it, so moving to another track disarms the timer.
     */
    public void cancelSleepTimer(int sleep) {


        if (this.sleepAfterCurrent) {
            this.sleepAfterCurrent = false;
            SleepTimer.getInstance().cancel();


            ToastUtil.show(this.context, R.string.sleep_close);

        }

    }

    public void setFadeEnabled(boolean enabled) {

        this.player.setFadeEnabled(enabled);
    }


    /**
     * The caller's list is extended with every queue item whose isFiltered is true, and all of
     * them are then removed. If the current item goes, the new one is loaded with (played ? 1 : 8)
     * | 4, which gives 5 while playing and 12 while paused.
     */
    public void filterSongs(List list) {

        if (list != null) {
            for (MediaItem item : (List<MediaItem>) this.currentQueue.getItems()) {
                if (item.isFiltered()) {
                    list.add(item);
                }
            }
        }
        boolean played = isPlaying();


        ItemUpdater.UpdateResult updateResult = this.defaultQueue.removeAll(list);
        if (updateResult.isItemChanged()) {

            ToastUtil.show(this.context, R.string.filter_playing_song_tips);
            this.player.playItem(this.getCurrentItem(), (played ? 1 : 8) | 4);

        }
        this.handleResult(updateResult);
        if (!updateResult.isListChanged()) {
            notifyMusicListChanged();
        }

    }

    /**
     * Posts a MediaDisplayEvent so observers learn the new display.
     */
    public void setDisplay(PlaybackListener display) {


        this.player.setDisplay(display);

        EventBus.getInstance().post(MediaDisplayEvent.create(display));
    }

    public void setGaplessPlayback(boolean gapless) {
        this.player.setGaplessPlayback(gapless);
    }


    /**
     * Empties the queue and restores the default SurfaceTarget. If the current item changed, the
     * player loads getCurrentItem(), which on the empty queue is the createEmpty placeholder, with
     * mode 8.
     */
    public void clearQueue() {
        resetPrevious();


        MediaItem currentItem = getCurrentItem();
        cancelSleepTimer(currentItem.getMediaType());
        ItemUpdater.UpdateResult updateResult = this.defaultQueue.clear();
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);

        if (updateResult.isItemChanged()) {
            this.player.playItem(this.getCurrentItem(), 8);
        }


        this.handleResult(updateResult);
    }

    public void playFromSet(MediaSet data, List items, MediaItem item, int number) {

        // A null item list loads the set's tracks; number is passed on as the play mode.
        List list = items == null ? this.loadSetTracks(data) : items;
        this.playListAtItem(list, item, number);
    }

    /**
     * Unlike clearQueue, this leaves the player and the SurfaceTarget unchanged and only empties
     * the queue and reports it.
     */
    public void clearQueueAndStop() {

        resetPrevious();


        MediaItem currentItem = getCurrentItem();
        cancelSleepTimer(currentItem.getMediaType());

        ItemUpdater.UpdateResult updateResult = this.defaultQueue.clear();
        this.handleResult(updateResult);
    }

    public void playListAt(List items, int index) {

        // Mode 2 is the value that the continuous-play rewrite in playListInternal turns into 5.
        playListWithMode(items, index, 2);
    }


    /**
     * Clears without handleResult, so no events are sent and the player is not touched.
     */
    public void clearQueueIfNotEmpty() {

        if (currentQueue != null && currentQueue.size() > 0) {
            currentQueue.clear();
        }
    }

    public void playListWithMode(final List items, final int index, final int mode) {

        playListInternal(items, index, mode, false);
    }

    /**
     * Uses stop() rather than the cancel() used by cancelSleepTimer, and shows no toast.
     */
    public void onSleepTimeout(int sleep) {


        if (sleepAfterCurrent) {

            sleepAfterCurrent = false;
            SleepTimer.getInstance().stop();
        }
    }


    /**
     * A null items list replays index within the existing queue through playAt; otherwise the
     * queue is replaced through setList. The player is loaded only when the item changed. Off the
     * main thread the call is reposted with the already rewritten mode.
     */
    public void playListInternal(final List items, final int index, int mode, final boolean onlyStartPlayer) {

        if (BackgroundExecutor.isMainThread()) {


            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDisabled(), false);

            // continuous play replaces flag 2 with flags 4 and 1, or adds flag 4
            if (AppSettings.getInstance().isContinuousPlay()) {
                // With bit flags, continuous play turns 2 into 5 and 8 into 12. Running the
                // rewrite again on the reposted value changes nothing: 5 stays 5.
                if (FlagUtil.hasFlag(mode, 2)) {
                    mode = FlagUtil.addFlags(FlagUtil.removeFlag(mode, 2), 4, 1);
                } else {
                    mode = FlagUtil.addFlags(mode, 4);
                }
            }

            ItemUpdater.UpdateResult result = items == null ? this.currentQueue.playAt(index) : this.currentQueue.setList(items, index);

            if (result.isItemChanged()) {
                resetPrevious();


                // onlyStartPlayer true keeps stop-after-current armed across the switch.
                if (!onlyStartPlayer) {
                    cancelSleepTimer(this.getCurrentItem().getMediaType());
                }

                this.saveProgress(this.getPlayPosition());

                this.player.playItem(this.getCurrentItem(), mode);

            }


            this.handleResult(result);
        } else {

            // mode may have been reassigned above, so it is copied into a final local for the
            // anonymous Runnable.
            final int postedMode = mode;
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AudioController.this.playListInternal(items, index, postedMode, onlyStartPlayer);
                }
            });

        }

    }

    /**
     * Rejects null and id -1 with a toast and returns false. Otherwise it flips the flag, adds the
     * item to or removes it from library set 1, copies the flag onto matching queue entries
     * asynchronously, and posts a queue refresh.
     */
    public boolean toggleFavorite(MediaItem item) {

        if (item == null || item.getId() == -1) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }


        item.setFavorite(!item.isFavorite());
        if (item.isFavorite()) {
            MediaLibrary.addToSet(1, ListUtil.asList(item));
        } else {
            MediaLibrary.removeFromSet(1, ListUtil.asList(item));
        }

        this.updateItemAsync(item, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem item, MediaItem item2) {
                item.setFavorite(item2.isFavorite());
            }

            @Override
            public void update(Object mediaItem, Object obj) {
                this.apply((MediaItem) mediaItem, (MediaItem) obj);
            }
        });

        this.notifyMusicListChanged();

        return true;
    }

    public void playListFrom(List items, MediaItem item) {
        playListAtItem(items, item, 2);
    }

    /**
     * Changes only the in-memory flag on queue items; no library set is written. currentChanged is
     * computed before the loop, because afterwards the current item would already match.
     */
    public void setAllFavorites(boolean favorite) {


        List<MediaItem> items = defaultQueue.getItems();

        boolean currentChanged = getCurrentItem().isFavorite() != favorite;


        for (MediaItem item : items) {


            if (item.isFavorite() != favorite) {
                item.setFavorite(favorite);
            }

        }


        if (currentChanged) {
            notifyMusicChanged(getCurrentItem());
        }


        notifyMusicListChanged();


    }


    public void playListAtItem(List list, MediaItem item, int mode) {

        // With a null list, the position of item is looked up in the current queue and the queue
        // is kept; 0 is passed to QueueHelper.indexOf along with the item.
        playListWithMode(list, list == null ? QueueHelper.indexOf(this.currentQueue.getItems(), item, 0) : QueueHelper.indexOf(list, item, 0), mode);
    }

    /**
     * Unlike setSpeed, this posts no bus event and sets no audio effect parameter; the custom
     * event uses type 1.
     */
    public void setPitch(float pitch, boolean save) {


        this.player.setPitch(pitch);
        if (save) {
            AppSettings.getInstance().savePitch(pitch);
        }
        postCustomEvent(new PlayerEvents.PlayerEventData(PlayerEvents.current(this.getPitch()), PlayerEvents.target(pitch), 1));
    }

    /** Duration in ms of the item loaded in the player (0 before it is prepared). */
    public int getDuration() {
        return this.player.getDuration();
    }

    /**
     * Writes the queue, in its current order, to the "audio_queue" file in the background (for
     * example after the user reordered it).
     */
    public void saveQueue() {
        // The snapshot is taken on the calling thread, so queue changes made during the background
        // write do not alter what is written.
        final List items = new ArrayList(this.currentQueue.getItems());
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Write failures are only logged; the caller is not told.
                try {
                    PlaylistFileUtil.writeFile(context, "audio_queue", PlaylistFileUtil.serialize(items));
                } catch (java.io.IOException e) {
                    Logger.d("AudioController", e);
                }
            }
        });
    }

}
