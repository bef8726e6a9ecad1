/*
 * Central singleton that ties one play queue (an ItemUpdater) to a VideoPlayer and turns queue
 * edits and player callbacks into playback, saved progress, bus events, and notification and
 * widget refreshes. Methods that change the queue get an UpdateResult from it. If the current item
 * changed, they save the old item's progress and start the new item on the player, then pass the
 * result to handleResult, which posts list and item change events. The controller registers itself
 * as the player's listener, so progress, completion, errors and buffering come back here and are
 * forwarded to the EventBus or AudioController. It also holds A-B loop bounds, the last reported
 * position, and a sleep-at-end flag that SleepTimer arms and completion consumes.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.mine.videoplayer.R;

import data.MediaLibrary;
import audio.AudioBoostController;
import audio.PlaybackController;
import music.MusicChangedEvent;
import event.QueueChangedEvent;
import playerevents.AbRepeatEvent;
import display.MediaDisplayEvent;
import g6.ModeEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import event.PlayCompleteEvent;
import playerevents.PlayStateEvent;
import playerevents.RepeatEvent;
import playerevents.SpeedEvent;
import playerevents.VideoSizeEvent;
import util.AppContext;
import executor.BackgroundExecutor;
import util.MainHandler;
import util.ListUtil;
import util.Logger;
import util.ToastUtil;
import task.DelayedTaskRunner;
import player.VideoPlayer;
import player2.AudioTrackList;
import player2.PlaybackListener;
import player2.PlayCompleteInfo;
import player2.PlayerManager;
import player2.SurfaceTarget;
import playback.session.MediaSessionManager;
import app.bus.EventBus;
import mode.PlayMode;
import mode.PlayModeIcons;
import buffering.BufferSpeedEvent;
import buffering.BufferingEndEvent;
import buffering.BufferingPercentEvent;
import buffering.BufferingStartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PlayerController implements VideoPlayer.VideoPlayerListener {

    private Context context;
    /**
     * Receives progress ticks and item starts from the player callbacks, and stores saved
     * positions through saveProgress.
     */
    private PlayerSettings playRecorder;
    /**
     * Built with the play mode saved by PlayModeIcons; the queue field starts as this same object
     * and the shown code never reassigns it, so getDefaultMode and getPlayMode read the same mode.
     */
    private final ItemUpdater defaultQueue = new ItemUpdater(PlayModeIcons.getSavedMode());
    private ItemUpdater queue = defaultQueue;
    private final VideoPlayer player = new VideoPlayer();
    /**
     * Last known playback position in ms: set by each progress callback, reset to 0 on errors, set
     * to the item's play position when prepared and to its duration on completion.
     */
    private int position;
    private String currentTag = "";
    private boolean abRepeat;
    private VideoFloatingHelper floatingHelper;
    /**
     * A-B loop bounds; setAbRepeat(false) zeroes both, so with the loop off inLoopRange only
     * matches time 0.
     */
    private int loopStart;
    private int loopEnd;
    /**
     * Armed by armSleepAtEnd; when the current item completes, onStateRefreshed clears it and
     * hands over to SleepTimer.onTimeUp instead of advancing the queue.
     */
    private boolean sleepPending;
    /**
     * volatile so the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile PlayerController instance;

    private PlayerController() {
        // Registering as listener is how progress, completion, error and buffering callbacks from
        // the player reach the overrides below.
        player.addListener(this);
        context = AppContext.getInstance().getApplication();
        playRecorder = new PlayerSettings();
        currentTag = "";
    }

    /**
     * Nothing happens unless the result is changed and touches the list or the current item. A
     * list change posts a QueueChangedEvent and refreshes the widget directly only when the item
     * stayed the same. An item change refreshes the notification and goes through
     * notifyMusicChanged, which refreshes the widget. So either way the widget is asked to refresh
     * once.
     */
    private void handleResult(ItemUpdater.UpdateResult result) {
        if (Logger.DEBUG) Log.v("VideoController", result.toString());
        if (!result.isChanged() || (!result.isListChanged() && !result.isItemChanged())) {
            return;
        }

        if (result.isListChanged()) {
            notifyMusicListChanged();
            if (!result.isItemChanged()) {
                updateWidget();
            }
        }

        if (result.isItemChanged()) {
            MediaItem mediaItem = getCurrentItem();
            updateNotification("handleQueueResult");
            notifyMusicChanged(mediaItem);
        }
    }

    /**
     * Audio items only: sends the playstatechanged broadcast with the item's metadata, this
     * package name and the playing flag; video items produce no broadcast.
     */
    private void broadcastPlayState(MediaItem mediaItem, boolean playing) {
        if (mediaItem.isAudio()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", mediaItem.getId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", playing);
            context.sendBroadcast(intent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.DEBUG) Log.v("VideoController", "notifyModeChanged");
        EventBus.getInstance().post(ModeEvent.create(getPlayMode()));
        updateWidget();
    }

    /**
     * A null set is replaced by a set with id -1, and a negative id is passed as the third
     * argument of MediaLibrary.queryItems, so this fallback always takes that path.
     */
    private List loadMediaList(MediaSet mediaSet) {
        if (mediaSet == null) {
            mediaSet = new MediaSet(-1);
        }
        return MediaLibrary.queryItems(1,mediaSet, mediaSet.getId() < 0);
    }

    /**
     * Fills an empty queue from the fallback library set starting at index 0; setPlaylist also
     * starts that item, so next or previous on an empty queue begins playback.
     */
    private void ensureQueueLoaded() {
        if (queue.size() == 0) {
            setPlaylist(loadMediaList(null), 0);
        }
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check stops two threads from both constructing.
     */
    public static PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController();
                }
            }
        }
        return instance;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unmuting while PlaybackManager is idle activates it first; unmute then only changes volume
     * when AudioBoostController reports muted.
     */
    public void setMute(boolean mute) {
        if (mute) {
            mute();
        } else {
            if (isIdle()) {
                PlaybackManager.getInstance().activate();
            }
            unmute();
        }
    }

    /**
     * Falls back to a fresh default SurfaceTarget when PlayerManager has no listener, so callers
     * can read getState without a null check; this method does not register the fallback.
     */
    public PlaybackListener getDisplay() {
        PlaybackListener listener = PlayerManager.getInstance().getListener();
        if (listener == null) {
            listener = SurfaceTarget.createDefault();
        }
        return listener;
    }

    public void setCurrentTag(String str) {
        currentTag = str;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    /**
     * Turning the loop off zeroes both bounds; turning it on seeks to loopStart, which is 0 unless
     * setLoopStart ran since. The AbRepeatEvent is posted in both cases.
     */
    public void setAbRepeat(boolean repeat) {
        if (!repeat) {
            loopEnd = 0;
            loopStart = 0;
        }
        abRepeat = repeat;
        if (repeat) {
            seekTo(loopStart);
        }
        EventBus.getInstance().post(AbRepeatEvent.of(repeat));
    }

    public int getLoopStart() {
        return loopStart;
    }

    /**
     * Only sets the flag. The stop happens in onStateRefreshed, and cancelSleepAtEnd disarms it on
     * stopPlayback, item removal or a setMusic item change.
     */
    public void armSleepAtEnd() {
        sleepPending = true;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Applies the speed to the player and the media session together, but stores it as the
     * preferred speed only when save is true. The custom event carries 1.0 as current and the new
     * speed as target.
     */
    public void setSpeed(float speed, boolean save) {
        player.setPlaybackSpeedAsync(speed);
        MediaSessionManager.getInstance().setSpeed(1, speed);
        if (save) {
            VideoPreferences.getInstance().setPlaySpeed(speed);
        }
        EventBus.getInstance().post(SpeedEvent.create(speed));
        AudioController.getInstance().postCustomEvent(new PlayerEvents.PlayerEventData(PlayerEvents.current(1.0f), PlayerEvents.target(speed), 2));
    }

    public int getQueueSize() {
        return queue.size();
    }

    public void setQueueMode(PlayMode playMode) {
        queue.setMode(playMode);
        PlayModeIcons.saveMode(playMode);
        updateNotification("setVideoMode");
        notifyModeChanged();
    }

    /**
     * Id given to the placeholder that getCurrentItem returns when the queue has no current item.
     */
    public int getEmptyItemId() {
        return 1;
    }

    /**
     * Sets both channels to 0 in AudioBoostController, then pushes the values the controller now
     * reports to the player rather than literal zeros.
     */
    public void mute() {
        AudioBoostController.getInstance().setLeftVolume(0.0f, true);
        AudioBoostController.getInstance().setRightVolume(0.0f, true);
        applyVolume(AudioBoostController.getInstance().getLeftVolume(), AudioBoostController.getInstance().getRightVolume());
    }

    public int getProgress() {
        return player.getCurrentPosition();
    }

    public void applyVolume(float left, float right) {
        player.setVolumeLevelsAsync(left, right);
    }

    public float getSpeed() {
        return player.getPlaybackSpeed();
    }

    public void setFloatingEnabled(boolean enabled) {
        if (floatingHelper == null) {
            floatingHelper = new VideoFloatingHelper();
        }
        floatingHelper.setEnabled(enabled);
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Saves the last reported position and disarms any sleep-at-end before stopping. The service
     * exit action is sent only from the Runnable handed to stopAsync, and only when killService is
     * true.
     */
    public void stopPlayback(final boolean killService) {
        saveProgress(getPosition(), "stop");
        cancelSleepAtEnd();
        PlaybackManager.getInstance().setActive(false);
        player.stopAsync(new Runnable() {
            @Override
            public void run() {
                if (killService) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * Same object as queue in the shown code, so this matches getPlayMode.
     */
    public PlayMode getDefaultMode() {
        return defaultQueue.getMode();
    }

    /**
     * Listeners hear about the move only if the queue reports a change in the result.
     */
    public void moveQueueItem(int from, int to) {
        handleResult(queue.move(from, to));
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    /**
     * The callback decides which fields are copied from mediaItem onto the queue's matching entry;
     * handleResult then posts events according to the result.
     */
    public void updateItem(MediaItem mediaItem, ItemUpdater.UpdateCallback callback) {
        handleResult(queue.updateItem(mediaItem, callback));
    }

    /**
     * Copies all fields through MediaItem.updateFrom; the untyped update method bridges the raw
     * callback signature to the typed apply.
     */
    public void updateListItems(List list) {
        updateListWith(list, new ItemUpdater.UpdateCallback() {
            public void apply(MediaItem item, MediaItem source) {
                item.updateFrom(source);
            }

            @Override
            public void update(Object item, Object source) {
                apply((MediaItem) item, (MediaItem) source);
            }
        });
    }

    /**
     * Both bounds inclusive: with loopStart 1000 and loopEnd 5000, times 1000 and 5000 are inside
     * and 5001 is not.
     */
    public boolean inLoopRange(int time) {
        return time >= loopStart && time <= loopEnd;
    }

    public void updateListWith(List list, ItemUpdater.UpdateCallback callback) {
        handleResult(queue.updateItems(list, callback));
    }

    /**
     * Compares PlaybackManager's state with 0; setMute and restoreVolume use it to decide whether
     * to activate or unmute.
     */
    public boolean isIdle() {
        return PlaybackManager.getInstance().getState() == 0;
    }

    /**
     * With display state 3 the update is sent even if MusicPlayService is not running; in any
     * other state it is skipped unless the service runs.
     */
    public void updateNotification(String reason) {
        Context target;
        String action;
        if (getDisplay().getState() == 3) {
            target = context;
            action = "ACTION_UPDATE_NOTIFICATION";
        } else if (!MusicPlayService.isRunning()) {
            return;
        } else {
            target = context;
            action = "ACTION_UPDATE_NOTIFICATION";
        }
        MusicPlayService.sendAction(target, action);
    }

    /**
     * Uses Objects.equals against getCurrentItem, which falls back to a placeholder when the queue
     * has no current item, so the result depends on MediaItem.equals.
     */
    public boolean isCurrent(MediaItem mediaItem) {
        return Objects.equals(getCurrentItem(), mediaItem);
    }

    /**
     * No-op until setFloatingEnabled has created the helper.
     */
    public void setFloatingVisible(boolean visible) {
        VideoFloatingHelper videoFloatingHelper = floatingHelper;
        if (videoFloatingHelper != null) {
            videoFloatingHelper.setVisible(visible);
        }
    }

    public boolean isPlaying2() {
        return player.isPlaying();
    }

    public boolean isAbRepeat() {
        return abRepeat;
    }

    public boolean isSleepPending() {
        return sleepPending;
    }

    public boolean isMuted() {
        return AudioBoostController.getInstance().isMuted();
    }

    /**
     * The item before the move is captured first; if the queue still points at an equal item
     * afterwards, nothing is played or saved. On a real move, saveProgress must run before
     * playItem, because it records against the player's current item, which is still the old one.
     * handleResult runs last, after the new item was handed to the player.
     */
    public void playNext() {
        if (Logger.DEBUG) Log.d("VideoController", "next");
        ensureQueueLoaded();
        MediaItem currentItem = getCurrentItem();
        // This local result hides the queue field, so the field is reached as this.queue in this
        // method.
        ItemUpdater.UpdateResult queue = this.queue.next(false);
        if (isCurrent(currentItem)) {
            return;
        }
        if (queue.isItemChanged()) {
            clearPreviousFlag();
            saveProgress(getPosition(), "next");
        }
        this.player.playItem(getCurrentItem(), true);
        if (queue.isItemChanged()) {
            handleResult(queue);
        }
    }

    /**
     * Same flow as playNext, but force goes to queue.next, the old item is saved at position 0
     * rather than its last position, and playItem gets false; the delayed skip in onMediaInfo
     * calls it with true.
     */
    public void playNextForced(boolean force) {
        if (Logger.DEBUG) Log.d("VideoController", "next");
        ensureQueueLoaded();
        MediaItem currentItem = getCurrentItem();
        ItemUpdater.UpdateResult queue = this.queue.next(force);
        if (isCurrent(currentItem)) {
            return;
        }
        if (queue.isItemChanged()) {
            clearPreviousFlag();
            saveProgress(0, "error");
        }
        this.player.playItem(getCurrentItem(), false);
        if (queue.isItemChanged()) {
            handleResult(queue);
        }
    }

    public void notifyMusicChanged(MediaItem mediaItem) {
        if (Logger.DEBUG) Log.v("VideoController", "notifyMusicChanged");
        EventBus.getInstance().post(MusicChangedEvent.create(mediaItem));
        updateWidget();
    }

    /**
     * Posts QueueChangedEvent with arguments 1 and -1 and does not refresh the widget;
     * handleResult adds a refresh when the item did not change.
     */
    public void notifyMusicListChanged() {
        if (Logger.DEBUG) Log.v("VideoController", "notifyMusicListChanged");
        EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
    }

    @Override
    public void onBufferingSpeed(String speed) {
        AudioController.getInstance().postCustomEvent(new BufferSpeedEvent(speed));
    }

    /**
     * Runs after 50 ms through DelayedTaskRunner under the key updateWidget; the broadcast is
     * limited to this package with setPackage.
     */
    public void updateWidget() {
        if (Logger.DEBUG) Log.v("VideoController", "updateWidget");
        DelayedTaskRunner.runDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) Log.v("VideoController", "updateWidget2");
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setPackage(context.getPackageName());
                intent.setFlags(32);
                context.sendBroadcast(intent);
            }
        }, 50);
    }

    @Override
    public void onBufferingEnd() {
        AudioController.getInstance().postCustomEvent(new BufferingEndEvent());
    }

    /**
     * PlayStateEvent(false) is posted right after requesting the async pause, before the player
     * reports; onPlayingChanged later handles notification, widget and broadcast.
     */
    public void pause2() {
        player.pauseAsync();
        EventBus.getInstance().post(new PlayStateEvent(false));
    }

    /**
     * The work runs only when BackgroundExecutor reports the main thread. Otherwise the same call is
     * posted to the main thread through MainHandler.
     */
    @Override
    public void onPlayingChanged(final boolean playing) {
        if (BackgroundExecutor.isMainThread()) {
            PlaybackController.setPlaying(playing);
            updateNotification("onPlayStateChanged");
            updateWidget();
            EventBus.getInstance().post(MusicStateEvent.create(playing, 1));
            broadcastPlayState(getCurrentItem(), playing);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Re-entering on the main thread takes the first branch, so the work runs
                    // once, on the main thread.
                    onPlayingChanged(playing);
                }
            });
        }
    }

    public void play() {
        player.startAsync();
        EventBus.getInstance().post(new PlayStateEvent(true));
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        AudioController.getInstance().postCustomEvent(VideoSizeEvent.of(width, height));
    }

    /**
     * Decides from the player's own isPlaying, not from PlaybackManager state.
     */
    public void togglePlayPause() {
        if (isPlaying2()) {
            pause2();
        } else {
            play();
        }
    }

    /**
     * Stores progress as position, which stopPlayback, playNext, playPrevious and removals later
     * save, and forwards it to the bus and playRecorder.
     */
    @Override
    public void onProgressChanged(int max, int progress) {
        position = progress;
        EventBus.getInstance().post(MusicProgressEvent.create(progress));
        playRecorder.updateProgress(progress);
    }

    /**
     * Mirrors playNext, except a real move sets previousPending instead of clearing it, and
     * progress is saved before playItem switches items.
     */
    public void playPrevious() {
        if (Logger.DEBUG) Log.d("VideoController", "previous");
        ensureQueueLoaded();
        MediaItem currentItem = getCurrentItem();
        ItemUpdater.UpdateResult result = queue.previous();
        if (isCurrent(currentItem)) {
            return;
        }
        if (result.isItemChanged()) {
            previousPending = true;
            saveProgress(getPosition(), "previous");
        }
        player.playItem(getCurrentItem(), true);
        if (result.isItemChanged()) {
            handleResult(result);
        }
    }

    /**
     * Called on every other item change, so previousPending marks only an item reached by
     * playPrevious.
     */
    private void clearPreviousFlag() {
        if (previousPending) {
            previousPending = false;
        }
    }
    /**
     * True from a playPrevious move until the next item change, removal or completion.
     */
    private boolean previousPending;

    /**
     * Error path from the player. It resets position and, when the item has a title, toasts a
     * message chosen by the error code. After 2000 ms it saves 0 for the failed item and decides
     * whether to skip ahead. Code 5 returns early: no toast and no skip, only a PlayCompleteEvent
     * posted on the background executor after 500 ms. onStateRefreshed also routes early endings
     * here with code 2.
     */
    @Override
    public void onMediaInfo(final PlayCompleteInfo info) {
        position = 0;
        MediaItem item = info.getItem();
        // An empty title skips the toast, but the delayed skip below still runs.
        if (!TextUtils.isEmpty(item.getTitle())) {
            String message;
            if (info.getError() == 2) {
                message = context.getString(R.string.invalid_music_format, item.getTitle());
            } else if (info.getError() == 5) {
                info.setError(5);
                BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(new PlayCompleteEvent(true, info));
                    }
                }, 500);
                return;
            } else if (info.getError() == 1) {
                message = context.getString(R.string.invalid_music_not_exists, item.getTitle());
            } else {
                message = context.getString(R.string.invalid_music, item.getTitle());
            }
            ToastUtil.show(context, message);
        }
        DelayedTaskRunner.runDelayed("TAG_PLAY_NEXT", new Runnable() {
            @Override
            public void run() {
                saveProgress(0, "error");
                if (getDisplay().getState() == 1) {
                    // In display state 1, a queue of at most one item with a loop type other than
                    // 0 ends with PlayCompleteEvent instead of skipping. For example, size 1 with
                    // loop type 2 posts the event, while size 3 calls playNextForced(true).
                    if (getQueueSize() <= 1 && getPlayMode().getLoopType() != 0) {
                        EventBus.getInstance().post(new PlayCompleteEvent(true, info));
                    } else {
                        playNextForced(true);
                    }
                }
                // In display state 3 the skip happens only with more than one item or loop type 0;
                // otherwise nothing follows the saved progress.
                if (getDisplay().getState() == 3 && (getQueueSize() > 1 || getPlayMode().getLoopType() == 0)) {
                    playNextForced(true);
                }
            }
        }, 2000);
    }

    @Override
    public void onBufferingPercent(int percent) {
        AudioController.getInstance().postCustomEvent(BufferingPercentEvent.of(percent));
    }

    public void releasePlayer() {
        player.releasePlayer();
    }

    /**
     * Completion callback from the player. After the early-end check, the checks run in this
     * order: a pending sleep-at-end stops here; stop conditions end the queue and release the
     * player; otherwise the queue moves on.
     */
    @Override
    public void onStateRefreshed() {
        // Ending more than two seconds before the item's duration is treated as a playback error
        if (getPosition() <= getCurrentItem().getDuration() - 2000) {
            // For a 180000 ms item, a last position of 177500 is at most 178000 and goes to
            // onMediaInfo as error 2, which handles toast and skip; 179000 counts as a normal end.
            onMediaInfo(PlayCompleteInfo.create(getCurrentItem(), true, 2));
            return;
        }
        // Saves the full duration rather than the last progress tick for the finished item.
        position = getCurrentItem().getDuration();
        saveProgress(position, "onCompleted");
        clearPreviousFlag();
        // A pending sleep-at-end takes precedence over repeat and auto-play: the flag is cleared
        // first, and SleepTimer.onTimeUp stops playback when the current item is valid.
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().onTimeUp();
            return;
        }
        // Stops when the display state is 0 or the repeat type is 4. It also stops when the repeat
        // type is 1 and either auto-play-next is off or the queue is at its end. Stopping clears
        // the queue, posts PlayCompleteEvent, tells the service to exit and releases the player.
        boolean playerIsIdle = getDisplay().getState() == 0 || PlayModeIcons.getRepeatType(getPlayMode()) == 4;
        boolean playerPause = PlayModeIcons.getRepeatType(getPlayMode()) == 1 && (!VideoPreferences.getInstance().isAutoPlayNext() || this.queue.isAtEnd());
        if (playerPause || playerIsIdle) {
            EventBus.getInstance().post(new PlayCompleteEvent(false, new PlayCompleteInfo()));
            clearQueueIfNeeded();
            stopPlayback(true);
            releasePlayer();
            return;
        }
        // Otherwise the queue advances with force. If it stays on the same item, the position is
        // rewound to 0 before playItem, whose flag follows whether the queue reported any change.
        ItemUpdater.UpdateResult queue = this.queue.next(true);
        if (!queue.isItemChanged()) {
            seekTo(0);
        }
        this.player.playItem(getCurrentItem(), queue.isChanged());
        handleResult(queue);
    }

    /**
     * The current item is captured first, so a replacement is started only when removal moved the
     * current item to a different one. Progress is saved before playItem switches items. An
     * emptied queue switches PlayerManager to a default surface and stops with service exit. The
     * result is returned after handleResult has posted its events.
     */
    public ItemUpdater.UpdateResult removeMusic(MediaItem mediaItem) {
        MediaItem currentItem = getCurrentItem();
        ItemUpdater.UpdateResult result = queue.remove(mediaItem);
        if (result.isItemChanged()) {
            clearPreviousFlag();
            cancelSleepAtEnd();
            saveProgress(getPosition(), "removeMusic");
            if (!isCurrent(currentItem)) {
                player.playItem(getCurrentItem(), true);
            }
            if (queue.size() == 0) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), true);
                stopPlayback(true);
            }
        }
        handleResult(result);
        return result;
    }

    @Override
    public void onBufferingStart() {
        AudioController.getInstance().postCustomEvent(new BufferingStartEvent());
    }

    /**
     * Main thread only: from other threads the call is re-posted through MainHandler and null is
     * returned, so only main-thread callers get a result. Unlike removeMusic, an emptied queue
     * stops without service exit and is checked before the current-item handling.
     */
    public ItemUpdater.UpdateResult removeMusics(final List list) {
        if (BackgroundExecutor.isMainThread()) {
            MediaItem currentItem = getCurrentItem();
            ItemUpdater.UpdateResult result = this.queue.removeAll(list);
            if (result.isChanged() && result.isListChanged() && this.queue.size() == 0) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
                stopPlayback(false);
            }
            if (result.isItemChanged()) {
                clearPreviousFlag();
                cancelSleepAtEnd();
                saveProgress(getPosition(), "removeMusic");
                // A replacement starts only when the display state is not 0, the item really
                // differs and its id is not -1, keeping the current play or pause state.
                if (getDisplay().getState() != 0 && !isCurrent(currentItem) && getCurrentItem().getId() != -1) {
                    this.player.playItem(getCurrentItem(), isPlaying2());
                }
            }
            handleResult(result);
            // When the queue reported no list change, a QueueChangedEvent is still posted, so
            // listeners refresh after every call.
            if (!result.isListChanged()) {
                notifyMusicListChanged();
            }
            return result;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                removeMusics(list);
            }
        });
        return null;
    }

    /**
     * Playback resumes from the item's stored play position; the last-play time is stamped in
     * wall-clock ms before playRecorder is told the item started.
     */
    @Override
    public void onMediaPrepared(MediaItem mediaItem) {
        position = mediaItem.getPlayPosition();
        EventBus.getInstance().post(MediaPreparedEvent.create(mediaItem, true));
        mediaItem.setLastPlayTime(System.currentTimeMillis());
        playRecorder.onItemStarted(mediaItem);
    }

    public void dismissFloating() {
        VideoFloatingHelper videoFloatingHelper = floatingHelper;
        if (videoFloatingHelper != null) {
            videoFloatingHelper.dismiss();
        }
    }

    public void clearPlayerItem() {
        player.clearCurrentItem();
    }

    public void setAudioDelay(float delay) {
        player.setAudioDelay(delay);
    }

    /**
     * Without force, unmutes only when PlaybackManager is not idle.
     */
    public void restoreVolume(boolean force) {
        if (force || !isIdle()) {
            unmute();
        }
    }

    /**
     * Saves against player.getCurrentItem(), not the queue's item, so callers must save before
     * playItem switches to a new item.
     */
    public void saveProgress(int position, String from) {
        playRecorder.saveProgress(player.getCurrentItem(), position);
    }

    /**
     * No-op unless a sleep-at-end is armed; then it also cancels SleepTimer, which notifies its
     * listeners of idle, and shows the sleep-closed toast.
     */
    public void cancelSleepAtEnd() {
        if (sleepPending) {
            sleepPending = false;
            SleepTimer.getInstance().cancel();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * Unlike seekBy, this uses the async seek and refreshes the notification.
     */
    public void seekTo(int target) {
        player.seekToAsync(target);
        updateNotification("seek");
    }

    public void unmute() {
        if (isMuted()) {
            AudioBoostController.getInstance().setLeftVolume(1.0f, true);
            AudioBoostController.getInstance().setRightVolume(1.0f, true);
            applyVolume(AudioBoostController.getInstance().getLeftVolume(), AudioBoostController.getInstance().getRightVolume());
        }
    }

    /**
     * Adds in long before casting back. A negative result clamps to 0, so position 3000 with
     * offset -10000 seeks to 0; no upper clamp is applied here.
     */
    public void seekBy(int offset) {
        int target = (int) (((long) player.getCurrentPosition()) + ((long) offset));
        if (target < 0) {
            target = 0;
        }
        if (Logger.DEBUG) Log.e("alexk", "seekBy :" + target);
        player.seekTo(target);
    }

    /**
     * Appends every queue item flagged as filtered to the caller's list. Unless the current item's
     * source type is 2, it then removes that whole list from the queue. If the current item is
     * removed, the next one starts in the play or pause state captured before removal.
     */
    public void filterPlaylist(List list) {
        if (list != null) {
            for (MediaItem item : (List<MediaItem>) queue.getItems()) {
                if (item.isFiltered()) {
                    list.add(item);
                }
            }
        }
        boolean playing = isPlaying2();
        if (getCurrentItem().getSourceType() != 2) {
            ItemUpdater.UpdateResult result = queue.removeAll(list);
            if (result.isItemChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                player.playItem(getCurrentItem(), playing);
            }
            handleResult(result);
        }
    }

    /**
     * Switches the track on the player, then stores the track id on the current item and persists
     * it through MediaLibrary.
     */
    public void selectAudioTrack(int trackId) {
        player.selectTrackAsync(trackId);
        MediaItem currentItem = getCurrentItem();
        currentItem.setAudioTrack(trackId);
        MediaLibrary.updateMediaItems(ListUtil.asList(currentItem));
    }

    /**
     * With attach false the player's controller is left as is; only the notification refresh and
     * the MediaDisplayEvent happen.
     */
    public void setDisplay(PlaybackListener listener, boolean attach) {
        if (attach) {
            player.attachController(listener);
        }
        updateNotification("setDisplay");
        EventBus.getInstance().post(MediaDisplayEvent.create(listener));
    }

    /**
     * Clears only a non-empty queue and posts no events.
     */
    public void clearQueueIfNeeded() {
        ItemUpdater itemUpdater = queue;
        if (itemUpdater != null && itemUpdater.size() > 0) {
            queue.clear();
        }
    }

    /**
     * Stores the flag as decoder 1 or 0 on the current item, persists it, then passes it to the
     * player.
     */
    public void setItemStatus(boolean status) {
        MediaItem currentItem = getCurrentItem();
        currentItem.setDecoder((long) (status ? 1 : 0));
        MediaLibrary.updateMediaItems(ListUtil.asList(currentItem));
        player.setPlayingFlag(status);
    }

    public void refreshFloating() {
        VideoFloatingHelper floatingHelper2 = floatingHelper;
        if (floatingHelper2 != null) {
            floatingHelper2.refresh();
        }
    }

    /**
     * Unlike setSpeed, this touches neither the media session nor saved preferences; only the
     * player and a SpeedEvent.
     */
    public void applyLongPressSpeed() {
        float longPressSpeedOption = VideoPreferences.getInstance().getLongPressSpeedOption();
        player.setPlaybackSpeedAsync(longPressSpeedOption);
        EventBus.getInstance().post(SpeedEvent.create(longPressSpeedOption));
    }

    /**
     * A null item or id -1 is refused with a toast and returns false. Otherwise the flag flips and
     * the item is added to or removed from library set 3. The queue's copy then gets the same flag
     * through updateItem, and a list change is posted even if handleResult already posted one.
     */
    public boolean toggleFavorite(MediaItem mediaItem) {
        if (mediaItem != null && mediaItem.getId() != -1) {
            mediaItem.setFavorite(!mediaItem.isFavorite());
            if (mediaItem.isFavorite()) {
                MediaLibrary.addToSet(3, ListUtil.asList(mediaItem));
            } else {
                MediaLibrary.removeFromSet( 3, MediaItemComparator.toMediaList(mediaItem));
            }
            updateItem(mediaItem, new ItemUpdater.UpdateCallback() {
                public void apply(MediaItem item, MediaItem source) {
                    item.setFavorite(source.isFavorite());
                }

                @Override
                public void update(Object item, Object source) {
                    apply((MediaItem) item, (MediaItem) source);
                }
            });
            notifyMusicListChanged();
            return true;
        }
        ToastUtil.show(context, R.string.list_is_empty);
        return false;
    }

    /**
     * Stored without checking it against loopStart; the RepeatEvent carries the value and the
     * ic_repeat_b drawable.
     */
    public void setLoopEnd(int end) {
        loopEnd = end;
        EventBus.getInstance().post(RepeatEvent.of(end, R.drawable.ic_repeat_b));
    }

    /**
     * Stored without checking it against loopEnd; the RepeatEvent carries the value and the
     * ic_repeat_a drawable.
     */
    public void setLoopStart(int start) {
        loopStart = start;
        EventBus.getInstance().post(RepeatEvent.of(start, R.drawable.ic_repeat_a));
    }

    public PlayMode getPlayMode() {
        return queue.getMode();
    }

    public void setPlaylist(List list, int index) {
        setPlaylistPlay(list, index, true);
    }

    public AudioTrackList getAudioTracks() {
        return player.getTrackSelector();
    }

    public void setPlaylistPlay(List list, int index, boolean force) {
        setMusic(list, index, force, false);
    }

    /**
     * Replaces a null queue item with MediaItem.createEmpty(getEmptyItemId()), so callers
     * dereference the result without checks.
     */
    public MediaItem getCurrentItem() {
        MediaItem item = (MediaItem) queue.getCurrentItem();
        return item == null ? MediaItem.createEmpty(getEmptyItemId()) : item;
    }

    /**
     * A null list keeps the queue and jumps to index; otherwise the list replaces the queue. On an
     * item change, the old item's progress is saved before playItem, and an armed sleep-at-end is
     * cancelled unless sleepFlag is true. Off the main thread the call is re-posted through
     * setPlaylistPlay, which passes sleepFlag as false.
     */
    public void setMusic(final List list, final int index, final boolean force, boolean sleepFlag) {
        if (BackgroundExecutor.isMainThread()) {
            ItemUpdater.UpdateResult result;
            if (list == null) {
                result = queue.playAt(index);
            } else {
                result = queue.setList(list, index);
            }
            if (result.isItemChanged()) {
                saveProgress(position, "setMusic");
                clearPreviousFlag();
                if (!sleepFlag) {
                    cancelSleepAtEnd();
                }
                player.playItem(getCurrentItem(), force);
            }
            handleResult(result);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setPlaylistPlay(list, index, force);
                }
            });
        }
    }

    /**
     * With shared true the queue's getItems result is returned as is; otherwise it is wrapped in a
     * new ArrayList, a shallow copy.
     */
    public List getPlaylist(boolean shared) {
        if (shared) {
            return queue.getItems();
        }
        return new ArrayList<>(queue.getItems());
    }

    public void setPlaylistAt(List list, MediaItem mediaItem) {
        setPlaylistFrom(list, mediaItem, true);
    }

    public int getQueueIndex() {
        return queue.getIndex();
    }

    /**
     * Looks up mediaItem's index from 0 in the new list, or in the current queue when list is
     * null, then plays it through setPlaylistPlay.
     */
    public void setPlaylistFrom(List list, MediaItem mediaItem, boolean force) {
        setPlaylistPlay(list, list == null ? QueueHelper.indexOf(queue.getItems(), mediaItem, 0) : QueueHelper.indexOf(list, mediaItem, 0), force);
    }
}
