/*
 * Serializes playback commands for one media engine and relays the engine's events to a
 * PlayerCallback on the main thread. Public commands mostly update PlaybackState or the engine's
 * stopped flag at once, then queue a PlayerTask on the TaskQueue; most of those tasks hold a
 * shared ReentrantLock while they call the engine. Engine callbacks are ignored unless they
 * concern the item held in PlaybackState. The rest become numbered messages for PlayerHandler,
 * which also runs a progress timer while playing. Fades go through FadeController, which holds
 * this object as its callback.
 */
package player2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.player.PlaybackManager;
import app.player.MediaItemComparator;
import app.player.common.AppSettings;
import app.player.FadeController;

import audio.AudioBoostController;

import com.prisario.mediaplayer.entity.MediaItem;

import util.ExceptionUtil;
import util.FlagUtil;
import util.Logger;
import util.StringUtil;

import event.MusicProgressEvent;
import event.PlayErrorEvent;

import task.PlayerTask;
import task.TaskQueue;

import task.DelayedTaskRunner;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeController.Callback, PlaybackListener2 {

    private final FadeController fadeController;
    /**
     * Shared between callers and tasks: the current item, a pending seek target read by
     * getCurrentPosition, an active flag that forces position 0, and the video output.
     */
    private final PlaybackState queue;
    private final PlayerEngine player;
    private final TaskQueue executor;
    private final PlayerHandler handler;

    /**
     * Each locked task captures the lock in force when it was queued; playItem can swap in a new
     * lock, so tasks queued before the swap keep the old one.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Runs on the main looper. Message codes: 1 play state, 2 error code, 3 progress, 4
     * completion, 5 prepared, 6 speed change.
     */
    static class PlayerHandler extends Handler {

        /**
         * Non-null only while progress ticks are scheduled.
         */
        private Timer timer;
        PlayerCallback listener;
        BassPlayer owner;
        /**
         * Last play state taken from message 1; message 6 uses it to decide whether to restart the
         * timer.
         */
        private boolean playing;

        PlayerHandler(BassPlayer player) {
            super(Looper.getMainLooper());
            this.owner = player;
        }

        /**
         * Does nothing if a timer already exists. The period follows the rate: at 2.0 it is 1000 /
         * 2 = 500 ms, and any rate of 0 or below falls back to 1000 ms.
         */
        private void startTimer() {
            if (Logger.DEBUG) {
                Log.v("BassPlayer2", "startTimer");
            }
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's own thread, so position and duration are read off
                        // the main thread; handleMessage forwards only arg1.
                        PlayerHandler.this.obtainMessage(3, owner.getCurrentPosition(), owner.getDuration()).sendToTarget();
                    }
                }, 0, owner.getPlaybackRate() > 0 ? (long) (1000f / owner.getPlaybackRate()) : 1000);
            }
        }

        private void stopTimer() {
            if (Logger.DEBUG) {
                Log.v("BassPlayer2", "stopTimer");
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void setListener(PlayerCallback listener) {
            this.listener = listener;
        }

        /**
         * Each listener call is skipped while no listener is set, but message 1 still starts or
         * stops the timer and message 6 still restarts it.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                if (listener != null) {
                    listener.onPlayModeChanged(MusicProgressEvent.create(msg.arg1));
                }
            } else if (msg.what == 2) {
                if (listener != null) {
                    listener.onPlaylistChanged(PlayErrorEvent.create(msg.arg1));
                }
            } else if (msg.what == 1) {
                // Callers may pass the state as a Boolean; with none, as from playItem's
                // obtainMessage(1), the engine is asked through isPlaying().
                playing = msg.obj instanceof Boolean ? (Boolean) msg.obj : owner.isPlaying();
                if (playing) {
                    startTimer();
                } else {
                    stopTimer();
                }
                if (listener != null) {
                    listener.onPlayingChanged(playing);
                }
            } else if (msg.what == 4) {
                // This only queues the play-state refresh, so the listener sees the completion
                // below before the refreshed play state.
                sendEmptyMessage(1);
                if (listener != null) {
                    listener.onPlayerStateChanged((PlayCompleteInfo) msg.obj);
                }
            } else if (msg.what == 5) {
                MediaItem item = (MediaItem) msg.obj;
                int status = msg.arg1;
                if (listener != null) {
                    // Only event code 1 from onPrepareChanged counts as true.
                    listener.onMediaPrepared(item, status == 1);
                    listener.onPlayModeChanged(MusicProgressEvent.create(owner.getCurrentPosition()));
                }
            } else if (msg.what == 6) {
                // restart the progress timer so its period follows the new rate
                if (timer != null) {
                    // startTimer builds a new timer only when the field is null, so the old one
                    // must be dropped for the new period to take effect.
                    timer.cancel();
                    timer = null;
                }
                if (playing) {
                    startTimer();
                }
            }
        }
    }

    /**
     * Applies the stored pitch and speed and unit volume on both channels unless boost is on. It
     * also applies the fade and gapless settings, passing true as the default for gapless.
     */
    public BassPlayer() {
        this.queue = new PlaybackState();
        this.handler = new PlayerHandler(this);
        this.player = new MediaPlayerCore();
        player.setEventListener(this);
        player.setPitchAndVolume(AppSettings.getInstance().getPitch(), AppSettings.getInstance().getSpeed());

        float lv = 1.0f, rv = 1.0f;
        if (AudioBoostController.getInstance().isEnabled()) {
            lv = AudioBoostController.getInstance().getLeftVolume();
            rv = AudioBoostController.getInstance().getRightVolume();
        }
        player.setVolume(lv, rv);

        executor = new TaskQueue();
        fadeController = new FadeController(this);
        fadeController.setFadeEnabled(AppSettings.getInstance().isFadeEnabled());
        fadeController.setGaplessPlayback(AppSettings.getInstance().getBoolean("gapless_playback", true));
    }

    /**
     * If PlaybackManager forbids playback, the fade controller pauses instead. Otherwise audio
     * items fade in with changed passed along, and other items, or no item, start directly.
     */
    private void fadeInAndPlay(final boolean changed) {
        if (PlaybackManager.getInstance().canPlay()) {
            MediaItem item = queue.getMediaItem();
            if (item != null && item.isAudio()) {
                fadeController.fadeIn(changed);
            } else {
                fadeController.playDirect();
            }
        } else {
            fadeController.pauseDirect();
        }
    }

    /**
     * Audio items fade out; video items or a missing item pause at once.
     */
    private void fadeOutAndPause() {
        MediaItem item = queue.getMediaItem();
        if (item != null && item.isAudio()) {
            fadeController.fadeOut();
        } else {
            fadeController.pauseDirect();
        }
    }

    /**
     * Queued start under the lock; the play state is posted only when start() returns true or
     * throws.
     */
    @Override
    public void play() {
        if (Logger.DEBUG) {
            Log.e("BassPlayer2", "play");
        }
        // Copied before queueing so the task unlocks the same lock it locked, even if playItem
        // replaces the field meanwhile.
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    if (player.start()) handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Logger.d("BassPlayer2", e);
                    handler.sendEmptyMessage(1);
                } finally {
                    l.unlock();
                    queue.resetQueueIndex();
                }
            }
        });
    }

    /**
     * Ends the pending seek: with the target set to -1, getCurrentPosition reads the engine again,
     * and a progress tick is posted at once.
     */
    @Override
    public void onSeekComplete(MediaItem item) {
        if (StringUtil.isEqual(item, queue.getMediaItem())) {
            queue.setQueueIndex(-1);
            this.handler.obtainMessage(3, player.getPosition(), player.getDuration()).sendToTarget();
        }
    }

    /**
     * End-of-item or failure event from the engine, acted on only for the current item.
     */
    @Override
    public void onStateChanged(MediaItem item, int error) {
        if (Logger.DEBUG) {
            Log.v(getClass().getSimpleName(), "onPlayCompleted:" + item.getPath() + " error:" + error);
        }
        if (StringUtil.isEqual(item, queue.getMediaItem())) {
            if (error != 0) {
                // A nonzero error turns auto play off in PlaybackState.
                queue.setAutoPlay(false);
            }
            // Moves the progress display to the item's end before the completion message.
            this.handler.obtainMessage(3, item.getDuration(), item.getDuration()).sendToTarget();
            // resume() is the same call isPlaying() uses, so it captures whether the engine still
            // reports playing at completion.
            this.handler.obtainMessage(4, PlayCompleteInfo.create(item, player.resume(), error)).sendToTarget();
        }
    }

    /**
     * Queued pause under the lock; unlike play, the play state is posted whether or not pause()
     * succeeds.
     */
    @Override
    public void pause() {
        if (Logger.DEBUG) {
            Log.e("BassPlayer2", "pause");
        }
        // As in stop(): the engine no longer wants to play, so isPlaying() reports the pause.
        player.setStopped(false);
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    player.pause();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                    queue.resetQueueIndex();
                }
            }
        });
    }

    /**
     * Event 2 stores param as the position in PlaybackState and clears the active flag. Every
     * event for the current item becomes message 5 with the event as arg1.
     */
    @Override
    public void onPrepareChanged(MediaItem item, int event, int param) {
        if (StringUtil.isEqual(item, queue.getMediaItem())) {
            if (event == 2) {
                queue.setPosition(param);
                queue.setActive(false);
            }
            this.handler.obtainMessage(5, event, 0, item).sendToTarget();
        }
    }

    /**
     * Posts the error code as message 2, which reaches the listener as a PlayErrorEvent, and
     * clears the active flag so position is no longer forced to 0.
     */
    @Override
    public void onBufferingUpdate(MediaItem item, int error) {
        if (StringUtil.isEqual(item, queue.getMediaItem())) {
            this.handler.obtainMessage(2, error, 0).sendToTarget();
            queue.setActive(false);
        }
    }

    /**
     * Queued without the lock.
     */
    @Override
    public void setTempo(final float tempo) {
        executor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                player.setTempo(tempo);
            }
        });
    }

    /**
     * Returns the engine's getVolume() value; getPlaybackRate, and through it the timer period,
     * uses this.
     */
    public float getPlaybackSpeed() {
        return player.getVolume();
    }

    /**
     * A pending seek wins: after seekTo(30000) this returns 30000 until onSeekComplete. Then the
     * active flag forces 0; otherwise it returns the engine position clamped to 0 or more.
     */
    public int getCurrentPosition() {
        int index = queue.getQueueIndex();
        if (index != -1) {
            return index;
        }
        if (queue.isActive()) {
            return 0;
        }
        return Math.max(0, player.getPosition());
    }

    public MediaItem getCurrentItem() {
        return queue.getMediaItem();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public float getPitch() {
        return player.getPitch();
    }

    /**
     * Returns 1 when the engine has no item, so the timer period stays at 1000 ms.
     */
    public float getPlaybackRate() {
        return player.getCurrentItem() != null ? getPlaybackSpeed() : 1;
    }

    public boolean hasCurrentItem() {
        return queue.getMediaItem() != null;
    }

    /**
     * Asks the engine through resume(), the same call used at completion.
     */
    public boolean isPlaying() {
        return player.resume();
    }

    /**
     * autoPlay marks the engine as wanting to play before the task runs; fadeInAndPlay then runs
     * inside the task after the seek.
     */
    public void seekTo(int position, final boolean autoPlay) {
        if (autoPlay) {
            player.setStopped(true);
        }
        // Stored at once so position reads show the target while the seek waits in the queue.
        queue.setQueueIndex(position);
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(16) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    player.seekTo(position);
                    handler.obtainMessage(3, getCurrentPosition(), getDuration()).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
                // Runs after the lock is released, so fadeInAndPlay is outside it.
                if (autoPlay) {
                    fadeInAndPlay(false);
                }
            }
        });
    }

    public void setFadeEnabled(boolean enabled) {
        fadeController.setFadeEnabled(enabled);
    }

    /**
     * Loads or re-toggles an item; action is a bit set where 1 is play, 2 toggle, 4 forces a fresh
     * prepare and 8 preloads only. PlayerManager is first switched to the item's media type, which
     * stops the other controller if it is playing.
     */
    public void playItem(final MediaItem item, final int action) {
        PlayerManager.getInstance().setPlayerType(item.getMediaType());
        DelayedTaskRunner.cancel("TAG_PLAY_NEXT");
        player.setPitchAndVolume(AppSettings.getInstance().getPitch(), AppSettings.getInstance().getSpeed());

        // Sameness comes from MediaItemComparator, not equals, and the task below receives it as
        // changed.
        boolean newItem = !MediaItemComparator.isSame(queue.getMediaItem(), item);
        if (newItem) {
            MediaItem temp = queue.getMediaItem();
            if (temp != null) {
                // When leaving an item with source id -7 while a task is running, the task queue
                // is reset, a fresh lock replaces the old one and the engine is released. The task
                // queued below then locks the new lock rather than one the running task may hold.
                if (temp.getSourceId() == -7) {
                    if (executor.isRunning()) {
                        executor.reset();
                        lock = new ReentrantLock();
                        player.release();
                    }
                }
            }
        }

        if (newItem) {
            queue.setMediaItem(item);
            // Resets the progress display to 0 of the new item's duration.
            handler.obtainMessage(3, 0, item.getDuration()).sendToTarget();
        }

        // An item without a path is not prepared: playback stops and seeks to the start, while the
        // item stays current.
        if (TextUtils.isEmpty(item.getPath())) {
            stop(true, null);
            return;
        }

        // Records the item as last played at position 0 before the prepare runs.
        AppSettings.getInstance().setLastPlayed(item.getSourceId(), 0);
        final ReentrantLock l = this.lock;
        final boolean changed = newItem;
        executor.execute(new PlayerTask(64) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    // action flags
                    boolean changeMode = FlagUtil.hasFlag(action, 4);
                    boolean playRequested = FlagUtil.hasFlag(action, 1);
                    boolean preloadOnly = FlagUtil.hasFlag(action, 8);
                    boolean toggleRequested = FlagUtil.hasFlag(action, 2);
                    FlagUtil.hasFlag(action, 16);
                    // State 2 is the one that allows starting, as the check after prepare() shows.
                    int state = player.getState();
                    boolean startPlay, playing;
                    // Same item, no forced prepare and the engine in state 2: skip preparing and
                    // only choose between start and pause.
                    if (!changeMode && !changed && state == 2) {
                        // item already prepared: only the play state changes
                        if (StringUtil.isEqual(item, queue.getMediaItem())) {
                            queue.setActive(false);
                        }
                        if (toggleRequested) {
                            // Toggle flips the engine's current state: if playing it pauses,
                            // otherwise it starts.
                            playing = player.isPlaying();
                            startPlay = !playing;
                        } else if (playRequested) {
                            startPlay = true;
                            playing = false;
                        } else {
                            // With neither toggle nor play set, a prepared item is treated as
                            // playing and so gets paused.
                            playing = true;
                            startPlay = false;
                        }
                        player.setStopped(startPlay);
                    } else {
                        // The engine's stopped flag records whether play was asked for before the
                        // item is prepared.
                        player.setStopped(playRequested || toggleRequested);
                        player.prepare(item, preloadOnly, changed);
                        // Starts only if prepare left state 2, preload was not asked, and play or
                        // toggle was; for example action 9 (1 | 8) prepares without starting.
                        startPlay = player.getState() == 2 && !preloadOnly && (playRequested || toggleRequested);
                        playing = false;
                    }
                    if (startPlay) {
                        // A forced prepare or a new item passes true to the fade-in.
                        fadeInAndPlay(changeMode || changed);
                    } else if (playing) {
                        fadeOutAndPause();
                    } else {
                        // Neither start nor pause: posts message 1 without a state, so the handler
                        // asks the engine.
                        handler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e) {
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
            }
        });
    }

    /**
     * The output is kept in PlaybackState at once, and the task applies whatever is stored when it
     * runs, so after several quick calls the last output wins.
     */
    public void setDisplay(PlaybackListener output) {
        queue.setVideoOutput(output);
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    BassPlayer.this.player.setDisplayListener(queue.getVideoOutput());
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    if (Logger.DEBUG) {
                        Log.e("BassPlayer", "setDisplay failed:" + ExceptionUtil.getStackTrace(e));
                    }
                } finally {
                    l.unlock();
                }
            }
        });
    }

    public void setGaplessPlayback(boolean gapless) {
        fadeController.setGaplessPlayback(gapless);
    }

    public void setListener(PlayerCallback listener) {
        handler.setListener(listener);
    }

    /**
     * Runs under the lock with -1 in the speed slot; setSpeed mirrors this with -1 in the pitch
     * slot.
     */
    public void setPitch(final float pitch) {
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    player.setPitchAndVolume(pitch, -1);
                } catch (Exception e) {
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
            }
        });
    }

    public void setSpeed(final float speed) {
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    int time = getCurrentPosition();
                    // Posted before the engine gets the new speed; the handler restarts the timer
                    // only if the last message 1 said playing.
                    handler.obtainMessage(6, MusicProgressEvent.create(time)).sendToTarget();
                    player.setPitchAndVolume(-1, speed);
                } catch (Exception e) {
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
            }
        });
    }

    /**
     * Queued without the lock; with boost set, AudioBoostController is told before and after the
     * change.
     */
    public void setVolume(final float lv, final float rv, final boolean boost) {
        executor.execute(new PlayerTask(-1) {
            @Override
            public void runTask() {
                if (boost) AudioBoostController.getInstance().onVolumeChangeStart();
                player.setVolume(lv, rv);
                if (boost) AudioBoostController.getInstance().onVolumeChangeEnd();
            }
        });
    }

    /**
     * The stopped flag and seek target change at once. The task pauses under the lock and, only if
     * pause() returns true, posts the play state and optionally seeks to 0. The runnable is posted
     * to the main thread even when nothing was paused, but not if an exception comes first.
     */
    public void stop(final boolean seekToStart, final Runnable runnable) {
        if (Logger.DEBUG) {
            Log.v("BassPlayer2", "stop");
        }
        queue.resetQueueIndex();
        player.setStopped(false);
        ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    if (player.pause()) {
                        handler.sendEmptyMessage(1);
                        if (seekToStart) {
                            player.seekTo(0);
                        }
                    }
                    if (runnable != null) {
                        handler.post(runnable);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
            }
        });
    }

    /**
     * Cancels the pending TAG_PLAY_NEXT job and, without taking the lock, fades audio items out
     * instead of cutting them as pauseNow does.
     */
    public void pauseWithFade() {
        DelayedTaskRunner.cancel("TAG_PLAY_NEXT");
        this.queue.resetQueueIndex();
        this.player.setStopped(false);
        this.executor.execute(new PlayerTask(32) {
            @Override
            public void runTask() {
                fadeOutAndPause();
            }
        });
    }

    /**
     * Cancels the pending TAG_PLAY_NEXT job and pauses without fading, in a task that does not
     * take the lock.
     */
    public void pauseNow() {
        DelayedTaskRunner.cancel("TAG_PLAY_NEXT");
        this.queue.resetQueueIndex();
        this.player.setStopped(false);
        this.executor.execute(new PlayerTask(48) {
            @Override
            public void runTask() {
                fadeController.pauseDirect();
            }
        });
    }

    /**
     * Marks the engine as wanting to play, then queues fadeInAndPlay, which may still pause if
     * PlaybackManager forbids playing.
     */
    public void resume() {
        player.setStopped(true);
        queue.resetQueueIndex();
        executor.execute(new PlayerTask(32) {
            @Override
            public void runTask() {
                fadeInAndPlay(false);
            }
        });
    }

    /**
     * Queued under the lock: releases the engine, drops the current item, resets the video output
     * to the default target and posts the play state.
     */
    public void release() {
        final ReentrantLock l = this.lock;
        executor.execute(new PlayerTask(96) {
            @Override
            public void runTask() {
                try {
                    l.lock();
                    player.release();
                    player.setStopped(false);
                    queue.setMediaItem(null);
                    queue.setVideoOutput(SurfaceTarget.createDefault());
                    handler.sendEmptyMessage(1);
                    queue.resetQueueIndex();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    Logger.d("BassPlayer2", e);
                } finally {
                    l.unlock();
                }
            }
        });
    }
}
