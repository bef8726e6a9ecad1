// Stand-in for the FFmpeg trim library's service wrapper (FFmpeg engine, not served here). Tasks
// run one at a time on a worker thread through CommandRunner, which copies tracks without
// transcoding; progress, then done or failed, are reported on the main thread.
package com.prisario.ffmpegtrimlib.convertmp3;

import android.os.Handler;
import android.os.Looper;

import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.CommandRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of the FFmpeg engine: runs tasks and stops the running one.
 */
public class VTAFfmpegServiceWrapper {

    /**
     * Progress (0 to 100) and outcome of a task, told on the main thread.
     */
    public interface CutCallback {
        void progress(int progress);

        void doFinish();

        void error();
    }

    private static final VTAFfmpegServiceWrapper INSTANCE = new VTAFfmpegServiceWrapper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private AtomicBoolean currentCancel;

    private VTAFfmpegServiceWrapper() {
    }

    public static VTAFfmpegServiceWrapper get() {
        return INSTANCE;
    }

    /**
     * Makes sure the engine's worker is running.
     */
    public synchronized void checkService() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Queues the task. Progress is measured against durationMs, the length of the range the task
     * writes. A task stopped with {@link #killTask()} reports nothing.
     */
    public synchronized void exeCuteTask(BackgroundTask task, final int durationMs, final CutCallback callback) {
        checkService();
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        currentCancel = cancelled;
        final CommandRunner runner = new CommandRunner(task.getCommand());
        executor.execute(() -> {
            if (cancelled.get()) {
                return;
            }
            boolean ok = runner.run(durationMs, percent -> post(cancelled, () -> callback.progress(percent)), cancelled);
            if (ok) {
                post(cancelled, () -> {
                    callback.progress(100);
                    callback.doFinish();
                });
            } else {
                post(cancelled, callback::error);
            }
        });
    }

    /**
     * Stops the running or queued task; its partial output is deleted.
     */
    public synchronized void killTask() {
        if (currentCancel != null) {
            currentCancel.set(true);
            currentCancel = null;
        }
    }

    private void post(final AtomicBoolean cancelled, final Runnable action) {
        mainHandler.post(() -> {
            if (!cancelled.get()) {
                action.run();
            }
        });
    }
}
