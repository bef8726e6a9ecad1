/*
 * Drives one MediaPlayerWrapper at a time for the current MediaItem. It turns the native player's
 * callbacks into BasePlayer handler messages and VideoPlayerListener calls. Commands arrive
 * directly or through the Async variants, which queue PlayerTask objects on a TaskQueue. playItem
 * decides whether to rebuild the player through startPlayback or just start, pause or toggle.
 * onPrepared marks the player prepared, reapplies stored speed, volume, audio delay and track, and
 * sends the playing-state message that begins the scheduleProgress tick loop. Shared fields are
 * mostly guarded by locking this instance, and most player calls first check hasActivePlayer.
 */
package player;

import android.os.Message;
import android.text.TextUtils;

import audio.AudioBoostController;

import app.player.AudioController;
import app.player.ItemUpdater;
import app.player.MediaItemComparator;
import app.player.PlaybackManager;
import app.player.PlayerController;
import util.PathUtil;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.entity.MediaItem;

import format.SpeedFormatter;
import engine.MediaPlayerCallback;
import engine.MediaPlayerWrapper;
import engine.PlayerOptions;
import video.VideoSizeDetector;
import util.Logger;
import util.MainHandler;
import executor.BackgroundExecutor;
import task.PlayerTask;
import task.TaskQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import player2.AudioTrackList;
import player2.MediaNativeUtil;
import player2.PlaybackState;
import player2.PlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class VideoPlayer extends BasePlayer implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferSizeUpdateListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, MediaPlayerCallback, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Static, so shared by all instances; holds the last positive audio session id, which is also
     * pushed to AudioBoostController.
     */
    private static int lastAudioSessionId = -1;
    protected MediaPlayerWrapper mediaPlayer;
    /**
     * Milliseconds. Seeded from the item in startPlayback, replaced by the native value in
     * syncDuration, and zeroed by stopPlayback.
     */
    protected int duration;
    private MediaItem currentItem;
    protected boolean playbackActive;
    /**
     * Separates a stop from a pause; playItem toggles in place only when the same prepared item is
     * not stopped.
     */
    protected boolean stopped;
    protected float playbackSpeed;
    private float volumeLeft;
    private float volumeRight;
    /**
     * Starts true so the first playItem always loads.
     */
    private boolean itemChanged;
    /**
     * 1 after a stop, release or failed load; 2 while startPlayback builds a player; 3 once
     * onPrepared has run, which is what isPrepared tests.
     */
    private int playState;
    /**
     * Requested state that isPlaying returns; the native player is not queried.
     */
    private boolean playing;
    /**
     * Receives the current MediaPlayerWrapper through onStateChanged, but only while
     * isAttachmentReady accepts its state.
     */
    private player2.PlaybackListener playerAttachment;
    private boolean playStarted;
    /**
     * The autoplay argument of the last startPlayback. onPrepared uses it to request audio focus
     * and to report the initial playing state.
     */
    private boolean startWhenReady;
    /**
     * Set by restartAsync so playItem reloads an unchanged item. The queued task clears it.
     */
    private boolean resumeOnReady;
    /**
     * True when a load starts at a nonzero resume position. The first progress tick consumes it,
     * so a 0 read before the seek lands is reported as the resume position instead.
     */
    private AtomicBoolean resumeSeekPending;
    /**
     * Remembers the last loaded item for prepareItem's same-item test; getCurrentItem returns
     * this, not currentItem.
     */
    private final PlaybackState playQueue;
    private final TaskQueue taskExecutor;
    private final AudioTrackList trackSelector;
    /**
     * 0 means unknown, in which case the fetch methods ask the native player.
     */
    private int videoWidth;
    private int videoHeight;
    private SpeedFormatter speedFormatter;

    public VideoPlayer() {
        this.playbackActive = false;
        this.stopped = true;
        this.playbackSpeed = 1.0F;
        this.volumeLeft = 1.0F;
        this.volumeRight = 1.0F;
        this.itemChanged = true;
        this.playState = 1;
        this.playing = false;
        this.resumeSeekPending = new AtomicBoolean(false);
        this.playQueue = new PlaybackState();
        this.taskExecutor = new TaskQueue();
        this.trackSelector = new AudioTrackList();
        this.speedFormatter = new SpeedFormatter();
        // With boost enabled the starting volumes come from AudioBoostController; otherwise both
        // stay 1.0.
        if (AudioBoostController.getInstance().isEnabled()) {
            this.volumeLeft = AudioBoostController.getInstance().getLeftVolume();
            this.volumeRight = AudioBoostController.getInstance().getRightVolume();
        }
    }

    private void refreshTracks() {
        synchronized (this) {
            if (hasActivePlayer()) {
                try {
                    // Every timed-text track updates the item's subtitle title and posts its own
                    // TimedTextTrackEvent. The full track array, not only the audio entries, then
                    // goes to trackSelector with the selected audio index. Exceptions are printed
                    // and swallowed.
                    IjkTrackInfo[] tracks = this.mediaPlayer.getTrackInfo();
                    List<IjkTrackInfo> audioTracks = new ArrayList();
                    if (tracks != null) {
                        for (IjkTrackInfo ijkTrackInfo : tracks) {
                            if (ijkTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                audioTracks.add(ijkTrackInfo);
                            } else if (ijkTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT && this.currentItem != null) {
                                // TextUtils.isEmpty also treats a null title as empty, so the
                                // fixed label is used.
                                if (TextUtils.isEmpty(ijkTrackInfo.getTitle())) {
                                    this.currentItem.setSubtitleTitle("TIMEDTEXT");
                                } else {
                                    this.currentItem.setSubtitleTitle(ijkTrackInfo.getTitle());
                                }
                                AudioController.getInstance().postCustomEvent(new TimedTextTrackEvent());
                            }
                        }
                        this.trackSelector.setTrackInfo(tracks, this.mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void prepareItem(MediaItem item) {
        PlayerManager.getInstance().setPlayerType(item.getMediaType());
        // With speed saving off, the previous item's speed carries over.
        this.playbackSpeed = VideoPreferences.getInstance().isPlaySpeedSave() ? VideoPreferences.getInstance().getPlaySpeed() : this.playbackSpeed;
        this.currentItem = item;
        this.itemChanged = !MediaItemComparator.isSame(this.playQueue.getMediaItem(), item);
        if (this.itemChanged) {
            // A new item turns A-B repeat off and becomes the remembered item; for the same item
            // neither happens.
            PlayerController.getInstance().setAbRepeat(false);
            this.playQueue.setMediaItem(this.currentItem);
        }
    }

    private void stopPlayback(boolean notify) {
        try {
            // No-op without an active player. The native stop is issued only while it is playing,
            // but reset always runs, under the lock so synchronized callers never use a half-reset
            // player.
            if (hasActivePlayer()) {
                setPlayingFlag(false);
                this.speedFormatter.reset();
                this.playState = 1;
                synchronized (this) {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                    this.mediaPlayer.reset();
                }
                this.duration = 0;
                this.stopped = true;
                this.playbackActive = false;
                // Pending ticks are dropped so no stale progress arrives after the stop. With
                // notify false, used by startPlayback, listeners are not told of the stop.
                this.handler.removeMessages(2);
                if (notify) {
                    this.handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAttachmentReady(player2.PlaybackListener attachment) {
        // A null attachment, or any state other than 1 or 2, is not ready.
        return attachment != null && (attachment.getState() == 1 || attachment.getState() == 2);
    }

    private void syncDuration() {
        synchronized (this) {
            if (hasActivePlayer() && this.currentItem != null) {
                // Math.toIntExact throws ArithmeticException if the native value exceeds int
                // range. Zero falls back to the item's stored duration. A nonzero value is stored
                // on the item and passed to PlayerManager.loadItem, whose callback sets it on the
                // item it receives.
                this.duration = Math.toIntExact(this.mediaPlayer.getDuration());
                if (this.duration != 0) {
                    this.currentItem.setDuration(this.duration);
                    PlayerManager.getInstance().loadItem(this.currentItem, new ItemUpdater.UpdateCallback() {
                        public void apply(MediaItem mediaItem, MediaItem mediaItem2) {
                            mediaItem.setDuration(VideoPlayer.this.duration);
                        }

                        @Override
                        public void update(Object mediaItem, Object mediaItem2) {
                            apply((MediaItem) mediaItem, (MediaItem) mediaItem2);
                        }
                    });
                } else {
                    this.duration = this.currentItem.getDuration();
                }
                int audioSessionId = this.mediaPlayer.getAudioSessionId();
                // Only positive session ids are recorded.
                if (audioSessionId > 0) {
                    lastAudioSessionId = audioSessionId;
                    AudioBoostController.getInstance().setAudioSessionId(lastAudioSessionId);
                }
            }
        }
    }

    private int resolveStartPosition(MediaItem item) {
        int resumeVideoLogic = VideoPreferences.getInstance().getResumePlayVideo();
        // Preference value 1 always starts at 0. Otherwise the saved position is used unless it
        // falls in the last second: with duration 60000, position 30000 resumes at 30000, but
        // 59500 is not below 59000 and starts at 0. An unknown duration of 0 also yields 0.
        if (resumeVideoLogic == 1) {
            return 0;
        } else if (item.getPlayPosition() < item.getDuration() - 1000) {
            return item.getPlayPosition();
        } else {
            return 0;
        }
    }

    protected int convertValue(int value) {
        // The result becomes updateIntervalMs; scheduleProgress replaces anything below 100 with
        // 1000.
        return MediaNativeUtil.getTimeSegment(value);
    }

    public int getVideoHeight() {
        return fetchVideoHeight();
    }

    public int getVideoWidth() {
        return fetchVideoWidth();
    }

    public int fetchVideoWidth() {
        // The size from onVideoSizeChanged wins; while it is 0 the native player is asked, and
        // with no player the 0 is returned.
        if (this.mediaPlayer != null && this.videoWidth == 0) {
            return this.mediaPlayer.getVideoWidth();
        }
        return this.videoWidth;
    }

    public boolean isPrepared() {
        return this.playState == 3;
    }

    public boolean hasActivePlayer() {
        // All three must hold. stopPlayback and onError clear playbackActive, and releasePlayer
        // nulls mediaPlayer.
        return this.playbackActive && this.mediaPlayer != null && this.currentItem != null;
    }

    public void dispatchItemUpdate(MediaItem item) {
        // Off the main thread this re-posts itself through MainHandler, so onMediaPrepared always
        // runs on the main thread. Every listener must implement VideoPlayerListener for the cast.
        if (BackgroundExecutor.isMainThread()) {
            for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
                videoPlayerListener.onMediaPrepared(item);
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                VideoPlayer.this.dispatchItemUpdate(item);
            }
        });
    }

    public void pauseAsync() {
        // Queued on taskExecutor, so it runs in order with queued loads and other commands.
        taskExecutor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                VideoPlayer.this.pause();
            }
        });
    }

    public void startAsync() {
        taskExecutor.execute(new PlayerTask(32) {
            @Override
            public void runTask() {
                VideoPlayer.this.start();
            }
        });
    }

    public void startPlayback(MediaItem item, boolean autoplay, boolean changed) {
        startWhenReady = autoplay;
        // Cleared so the fetch methods query the new player until its size callback arrives.
        videoWidth = 0;
        videoHeight = 0;
        // Resets the previous player without notifying listeners, since a new load follows at
        // once.
        stopPlayback(false);
        try {
            // The item's stored duration serves until syncDuration reads the native one.
            duration = item.getDuration();
            playState = 2;
            PlayerOptions playerOptions = new PlayerOptions();
            playerOptions.setStream(item.getSourceType() == MediaItem.SOURCE_STREAM);
            playerOptions.setDataSource(item.getPath());
            int resumePosition = resolveStartPosition(item);
            // For example, a resume position of 30000 sets the flag and the first tick corrects a
            // 0 reading. A position of 0 leaves it false.
            resumeSeekPending.set(resumePosition != 0);
            // Decoder -1 on the item means the preferred decoder priority is used.
            playerOptions.setDecoder(item.getDecoder() == -1 ? VideoPreferences.getInstance().getDecoderPriority() : item.getDecoder());
            playerOptions.setStartPosition(resumePosition);
            playerOptions.setSpeed(playbackSpeed);
            // Created at full volume; the stored left and right levels are applied in onPrepared
            // through setVolumeLevels.
            playerOptions.setVolume(1.0F);
            playerOptions.setPlayWhenReady(startWhenReady);
            playerOptions.setDisplay(null);
            // Size detection runs only for local video; streams skip it. Index 3 of the result is
            // the rotation, so 90 or 270 always overwrites the stored size. Unrotated sizes fill
            // in only an item whose width is still 0. The detector is released even when detect
            // throws.
            if (item.isVideo() && item.getSourceType() != MediaItem.SOURCE_STREAM) {
                VideoSizeDetector detector = new VideoSizeDetector();
                try {
                    int[] videoInfo = detector.detect(item);
                    // swap width and height for rotated videos
                    if (videoInfo[3] == 90 || videoInfo[3] == 270) {
                        item.setWidth(videoInfo[1]);
                        item.setHeight(videoInfo[0]);
                    } else if (item.getWidth() == 0) {
                        item.setWidth(videoInfo[0]);
                        item.setHeight(videoInfo[1]);
                    }
                } finally {
                    detector.release();
                }
                playerOptions.setVideoWidth(item.getWidth());
                playerOptions.setVideoHeight(item.getHeight());
            }
            playbackActive = true;
            stopped = false;
            // isPlaying reports the requested state before preparation completes.
            playing = autoplay;
            MediaPlayerWrapper mediaPlayerWrapper = new MediaPlayerWrapper(playerOptions, this);
            mediaPlayerWrapper.setOnPreparedListener(this);
            mediaPlayerWrapper.setOnInfoListener(this);
            mediaPlayerWrapper.setOnCompletionListener(this);
            mediaPlayerWrapper.setOnVideoSizeChangedListener(this);
            mediaPlayerWrapper.setOnBufferingUpdateListener(this);
            mediaPlayerWrapper.setOnBufferSizeUpdateListener(this);
            mediaPlayerWrapper.setOnErrorListener(this);
            mediaPlayerWrapper.setOnTimedTextListener(this);
            // The interval is derived from currentItem, which prepareItem set, not from the
            // argument.
            updateIntervalMs = convertValue(currentItem.getDuration());
            // The old player is released and the new one installed under the lock the other calls
            // use, so none of them sees the swap half-done. A ready attachment gets the new player
            // right away.
            synchronized (this) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                }
                this.mediaPlayer = mediaPlayerWrapper;
                if (isAttachmentReady(playerAttachment)) {
                    playerAttachment.onStateChanged(this.mediaPlayer);
                }
            }
        } catch (Exception e) {
            Logger.d("VideoPlayer", e);
            // Without an active player the failure is reported as not playing with state 1;
            // stopAndNotify then resets and reports any player that did become active.
            if (!hasActivePlayer()) {
                setPlayingFlag(false);
                playState = 1;
                handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
            }
            stopAndNotify();
        }
    }

    public void releasePlayer() {
        taskExecutor.execute(new PlayerTask(96, new Runnable() {
            @Override
            public void run() {
                // Does nothing when no player exists. It resets speed and volumes to 1.0, releases
                // and nulls the player, and cancels ticks before reporting not playing. Because
                // mediaPlayer is null afterwards, hasActivePlayer stays false until the next load.
                synchronized (VideoPlayer.this) {
                    if (mediaPlayer != null) {
                        if (isPlaying()) {
                            mediaPlayer.stop();
                        }
                        playbackSpeed = 1.0F;
                        volumeLeft = 1.0F;
                        volumeRight = 1.0F;
                        stopped = true;
                        playStarted = false;
                        playState = 1;
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        setPlayingFlag(false);
                        // The default volumes reach AudioBoostController only while boost is
                        // disabled.
                        if (!AudioBoostController.getInstance().isEnabled()) {
                            AudioBoostController.getInstance().setLeftVolume(volumeLeft, false);
                            AudioBoostController.getInstance().setRightVolume(volumeRight, false);
                        }
                        // The next prepareItem compares against null instead of the released item.
                        playQueue.setMediaItem(null);
                        handler.removeMessages(2);
                        handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                    }
                }
            }
        }));
    }

    public void stopAndNotify() {
        stopPlayback(true);
    }

    public void clearCurrentItem() {
        // Drops the remembered item that prepareItem compares against.
        playQueue.setMediaItem(null);
    }

    public void seekTo(int position) {
        synchronized (this) {
            if (hasActivePlayer()) {
                stopped = false;
                mediaPlayer.seekTo(position);
                // Pending ticks are replaced by one immediate tick carrying the target, so
                // listeners see the new position before the player reports it. handleMessage then
                // reschedules, keeping a single chain.
                handler.removeMessages(2);
                handler.obtainMessage(2, duration, position).sendToTarget();
            }
        }
    }

    public void seekToAsync(int position) {
        taskExecutor.execute(new PlayerTask(16) {
            @Override
            public void runTask() {
                VideoPlayer.this.seekTo(position);
            }
        });
    }

    public void selectAudioTrack(int track) {
        synchronized (this) {
            try {
                // The item always records the requested track. The player changes only when it
                // differs from the selected one: 0 deselects the current track, a positive index
                // selects it, and a negative index is only stored.
                if (this.hasActivePlayer()) {
                    int selectedTrack = this.mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                    if (this.currentItem.getAudioTrack() != track) {
                        this.currentItem.setAudioTrack(track);
                    }
                    if (selectedTrack != track) {
                        if (track == 0) {
                            this.mediaPlayer.deselectTrack(selectedTrack);
                        } else if (track > 0) {
                            this.mediaPlayer.selectTrack(track);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("VideoPlayer", e);
            }
        }
    }

    public void setAudioDelay(float seconds) {
        synchronized (this) {
            if (this.hasActivePlayer()) {
                this.mediaPlayer.setAudioDelay(seconds);
            }
        }
    }

    public void selectTrackAsync(int track) {
        this.taskExecutor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                // Here this is the anonymous task; the player lock is taken inside
                // selectAudioTrack.
                synchronized (this) {
                    VideoPlayer.this.selectAudioTrack(track);
                }
            }
        });
    }

    public void playItem(final MediaItem item, final boolean play) {
        // Null items and items with id -1 are ignored.
        if (item != null && item.getId() != -1) {
            prepareItem(item);
            boolean changed = itemChanged;
            // Because load already includes changed and resumeOnReady, the direct toggle needs
            // only !load && !stopped. Same item, state 3, not stopped: it toggles on the calling
            // thread. After stopPlayer, with the same item, state 3 and stopped true, a task that
            // calls start or pause is queued instead.
            boolean load = changed || playState == 1 || resumeOnReady;
            if (!changed && !load && !resumeOnReady && !stopped) {
                togglePlayPause();
                return;
            }
            taskExecutor.execute(new PlayerTask(64, new Runnable() {
                @Override
                public void run() {
                    // load is captured at call time, while itemChanged is read when the task runs.
                    if (load) {
                        startPlayback(currentItem, play, itemChanged);
                    } else if (play) {
                        start();
                    } else {
                        pause();
                    }
                    // Cleared after the task so later calls no longer force a reload.
                    if (resumeOnReady) {
                        resumeOnReady = false;
                    }
                }
            }));
        }
    }

    public void attachController(final player2.PlaybackListener listener) {
        // Set immediately so a startPlayback already queued can hand over its new player; the
        // queued task covers a player that is already active.
        playerAttachment = listener;
        taskExecutor.execute(new PlayerTask(80) {
            @Override
            public void runTask() {
                synchronized (VideoPlayer.this) {
                    if (VideoPlayer.this.hasActivePlayer()) {
                        listener.onStateChanged(mediaPlayer);
                    }
                }
            }
        });
    }

    public void restartAsync(boolean autoplay) {
        taskExecutor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                // Saves the current position on the item and forces a reload, so startPlayback
                // resumes there through resolveStartPosition, unless the preference or the
                // last-second rule gives 0. playItem queues a further task behind this one.
                currentItem.setPlayPosition(getCurrentPosition());
                VideoPlayer.this.resumeOnReady = true;
                VideoPlayer.this.playItem(currentItem, autoplay);
            }
        });
    }

    public void setPlayingFlag(boolean playing) {
        synchronized (this) {
            this.playing = playing;
        }
    }

    public void setPlaybackSpeed(float speed) {
        // Stored even when not prepared; onPrepared re-applies it, and setVolumeLevels works the
        // same way.
        this.playbackSpeed = speed;
        synchronized (this) {
            if (this.hasActivePlayer() && this.isPrepared()) {
                this.mediaPlayer.setSpeed(speed);
            }
        }
    }

    public void setPlaybackSpeedAsync(float speed) {
        taskExecutor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                VideoPlayer.this.setPlaybackSpeed(speed);
            }
        });
    }

    public void setVolumeLevels(float left, float right) {
        this.volumeLeft = left;
        this.volumeRight = right;
        synchronized (this) {
            if (this.hasActivePlayer() && this.isPrepared()) {
                this.mediaPlayer.setVolume(this.volumeLeft, this.volumeRight);
            }
        }
    }

    @Override
    protected void scheduleProgress() {
        if (isNotifyProgress()) {
            // Runs off the main thread so position reads and A-B checks do not block it.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The next tick's delay is the interval divided by speed: 1000 ms at speed 2.0
                    // posts after 500 ms.
                    int interval = updateIntervalMs;
                    if (interval < 100) {
                        interval = 1000;
                    }
                    int position = getCurrentPosition();
                    // getAndSet makes only the first tick after a load apply the correction.
                    if (resumeSeekPending.getAndSet(false) && position == 0) {
                        position = resolveStartPosition(currentItem);
                    }
                    // A-B repeat: jump back to the loop start once the end point is passed
                    if (currentItem != null && currentItem.isVideo()) {
                        boolean abRepeat = PlayerController.getInstance().isAbRepeat();
                        int loopEnd = PlayerController.getInstance().getLoopEnd();
                        int loopStart = PlayerController.getInstance().getLoopStart();
                        if (abRepeat && position > loopEnd) {
                            // No tick is posted here, because seekTo sends its own immediate tick,
                            // which handleMessage reschedules.
                            seekTo(loopStart);
                            return;
                        }
                    }
                    // Without an active player nothing is posted, so the chain ends.
                    if (hasActivePlayer()) {
                        handler.sendMessageDelayed(handler.obtainMessage(2, getDuration(), position), (long) ((float) interval / getPlaybackSpeed()));
                    }
                }
            });
        }
    }

    public void setVolumeLevelsAsync(final float left, final float right) {
        taskExecutor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                VideoPlayer.this.setVolumeLevels(left, right);
            }
        });
    }

    public void stopPlayer() {
        // Pauses the native player but marks it stopped, so the prepared player stays loaded and a
        // later playItem queues a start instead of toggling.
        synchronized (this) {
            if (this.hasActivePlayer()) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                }
                this.playing = false;
                this.handler.removeMessages(2);
                this.handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                this.stopped = true;
            }
        }
    }

    public void stopAsync(final Runnable callback) {
        // The callback, if any, runs on the queue right after the stop.
        this.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VideoPlayer.this.stopPlayer();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public int getDuration() {
        // 0 while no player is active.
        return this.hasActivePlayer() ? this.duration : 0;
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public void onBufferingSizeUpdate(IMediaPlayer iMediaPlayer, long bytesPerSecond, long totalBytes) {
        // Only streams report buffering speed; speedFormatter is reset in stopPlayback.
        if (this.hasActivePlayer()) {
            String speed = this.speedFormatter.format(bytesPerSecond);
            if (this.currentItem.getSourceType() == MediaItem.SOURCE_STREAM) {
                for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
                    videoPlayerListener.onBufferingSpeed(speed);
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (this.hasActivePlayer() && this.currentItem.getSourceType() == MediaItem.SOURCE_STREAM) {
            for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
                videoPlayerListener.onBufferingPercent(percent);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // playbackActive stays true, so getDuration still returns the length when message 3
        // reports it.
        this.stopped = true;
        this.setPlayingFlag(false);
        this.handler.removeMessages(2);
        this.handler.sendEmptyMessage(3);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        this.handler.removeMessages(2);
        this.stopped = true;
        this.playbackActive = false;
        this.setPlayingFlag(false);
        // For error -10000 on a path accepted by PathUtil.isValidPath, code 5 is reported
        // instead and the queued item is kept.
        if (what == -10000 && PathUtil.isValidPath(this.currentItem.getPath())) {
            this.handler.sendMessage(Message.obtain(this.handler, 4, 5, extra, this.currentItem));
            return true;
        }
        this.handler.sendMessage(Message.obtain(this.handler, 4, what, extra, this.currentItem));
        // The next prepareItem compares against null.
        this.playQueue.setMediaItem(null);
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // For info code 10101 the item's decoder becomes 0 and is saved through
        // PlayerManager.loadItem. Buffering start and end reach listeners only for streams. The
        // method always returns false.
        if (what == 10101) {
            if (this.hasActivePlayer()) {
                this.currentItem.setDecoder(0L);
                PlayerManager.getInstance().loadItem(this.currentItem, new ItemUpdater.UpdateCallback() {
                    public void apply(MediaItem mediaItem, MediaItem mediaItem2) {
                        mediaItem.setDecoder(0L);
                    }

                    @Override
                    public void update(Object mediaItem, Object mediaItem2) {
                        apply((MediaItem) mediaItem, (MediaItem) mediaItem2);
                    }
                });
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // buffering started
            if (this.currentItem.getSourceType() == MediaItem.SOURCE_STREAM) {
                for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
                    videoPlayerListener.onBufferingStart();
                }
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END && this.currentItem.getSourceType() == MediaItem.SOURCE_STREAM) {
            // buffering ended
            for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
                videoPlayerListener.onBufferingEnd();
            }
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The prepare work moves off the callback thread to the background executor. playState is
        // set to 3 first so setVolumeLevels and setPlaybackSpeed pass their isPrepared check.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                playState = 3;
                // The item's audio delay is applied with the opposite sign.
                setAudioDelay(-currentItem.getAudioDelay());
                setVolumeLevels(volumeLeft, volumeRight);
                setPlaybackSpeed(playbackSpeed);
                if (startWhenReady) {
                    PlaybackManager.getInstance().requestAudioFocus();
                }
                dispatchItemUpdate(currentItem);
                syncDuration();
                // true starts the progress tick loop through handleMessage.
                handler.obtainMessage(1, Boolean.valueOf(startWhenReady)).sendToTarget();
                selectAudioTrack(currentItem.getAudioTrack());
                refreshTracks();
            }
        });
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
        MediaItem item = this.currentItem;
        // Embedded subtitle text is forwarded only when the item has no external subtitle path.
        if (item != null && TextUtils.isEmpty(item.getSubtitlePath())) {
            AudioController.getInstance().postCustomEvent(new SubtitleTextEvent(ijkTimedText.getText()));
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // Cached for the fetch methods, which then stop querying the player.
        this.videoWidth = width;
        this.videoHeight = height;
        for (VideoPlayerListener videoPlayerListener : (List<VideoPlayerListener>) this.listeners) {
            videoPlayerListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void pause() {
        synchronized (this) {
            // Only an active player flagged as playing pauses. stopped is cleared to mark a pause
            // rather than a stop, and pending ticks are cancelled.
            if (this.hasActivePlayer() && this.isPlaying()) {
                this.stopped = false;
                this.mediaPlayer.pause();
                this.playing = false;
                this.playStarted = false;
                this.handler.removeMessages(2);
                this.handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
            }
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            // Audio focus is requested before the other checks; if it is denied nothing starts.
            // The true state message restarts the tick chain.
            if (PlaybackManager.getInstance().requestAudioFocus() && this.hasActivePlayer() && !this.isPlaying()) {
                this.stopped = false;
                this.mediaPlayer.start();
                this.playing = true;
                this.playStarted = true;
                this.handler.removeMessages(2);
                this.handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
            }
        }
    }

    public AudioTrackList getTrackSelector() {
        return trackSelector;
    }

    public int getCurrentPosition() {
        synchronized (this) {
            // The native long position is cast to int, and 0 is returned without an active player.
            return this.hasActivePlayer() ? (int) this.mediaPlayer.getCurrentPosition() : 0;
        }
    }

    public MediaItem getCurrentItem() {
        // The remembered item, cleared by onError and releasePlayer, so it can be null while
        // currentItem is set.
        return playQueue.getMediaItem();
    }

    public int fetchVideoHeight() {
        if (mediaPlayer != null && videoHeight == 0) {
            return mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Extra callbacks VideoPlayer casts every listener to, so any listener added to it must
     * implement this.
     */
    public interface VideoPlayerListener extends PlaybackListener {
        void onBufferingSpeed(String speed);

        void onBufferingEnd();

        void onVideoSizeChanged(int width, int height);

        void onBufferingPercent(int percent);

        void onBufferingStart();

        void onMediaPrepared(MediaItem item);
    }
}
