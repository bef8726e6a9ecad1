package download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.DownloadFile;

import app.bus.EventBus;
import app.download.DownloadDataProvider;
import app.event.RefreshEvent;
import app.player.AudioController;
import data.MediaLibrary;
import event.QueueChangedEvent;
import util.AppContext;
import util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download queue of web videos: plain HTTP downloads, at most two at a time, resumed with a
 * Range request after a pause. Task records live in {@link DownloadDataProvider}; while a task
 * runs its media type holds the percent done and its finish time the bytes written, as the
 * download list shows them. Listeners are told on the main thread.
 */
public final class DownloadManager2 {

    /**
     * Told about the tasks' progress and state.
     */
    public interface DownloadListener {
        /** The task started transferring. */
        void onDownloadStarted(DownloadFile file);

        void onDownloadProgress(DownloadFile file, long downloaded, long total);

        /** The task's state changed (waiting, paused). */
        void onDownloadChanged(DownloadFile file);

        /** The task's record changed, e.g. its total size became known. */
        void onDownloadUpdated(DownloadFile file);

        /** The task ended: 0 finished, 1 failed. */
        void onDownloadResult(DownloadFile file, int result);

        /** New status text of a running task (its speed). */
        void onDownloadInfoChanged(DownloadFile file, String info);
    }

    private static final DownloadManager2 INSTANCE = new DownloadManager2();
    private static final int MAX_REDIRECTS = 5;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /** Tasks waiting or running, by URL. */
    private final Map<String, Job> jobs = Collections.synchronizedMap(new HashMap<>());
    /** Last measured speed text of running tasks, by file name. */
    private final Map<String, String> speeds = Collections.synchronizedMap(new HashMap<>());

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whether the task is waiting or running.
     */
    public boolean isDownloading(DownloadFile file) {
        return file != null && jobs.containsKey(file.getUrl());
    }

    /**
     * Queues the task unless it already waits or runs.
     */
    public void addTask(DownloadFile file) {
        if (file == null || file.getUrl() == null || isDownloading(file)) {
            return;
        }
        Job job = new Job(file);
        jobs.put(file.getUrl(), job);
        file.setDownloadState(DownloadDataProvider.STATE_WAITING);
        DownloadDataProvider.saveTask(file);
        tellListeners(l -> l.onDownloadChanged(file));
        executor.execute(job);
    }

    /**
     * Continues a paused or failed task.
     */
    public void resume(DownloadFile file) {
        addTask(file);
    }

    /**
     * Stops the task; the bytes written so far are kept for resuming.
     *
     * @param notifyListeners whether listeners hear of the new state
     */
    public void pause(DownloadFile file, boolean notifyListeners) {
        Job job = file == null ? null : jobs.remove(file.getUrl());
        if (job == null) {
            return;
        }
        job.cancelled = true;
        // The caller may hold another copy of the record (equal by URL); both get the state.
        file.setDownloadState(DownloadDataProvider.STATE_PAUSED);
        job.file.setDownloadState(DownloadDataProvider.STATE_PAUSED);
        DownloadDataProvider.saveTask(job.file);
        speeds.remove(job.file.getFileName());
        if (notifyListeners) {
            tellListeners(l -> l.onDownloadChanged(job.file));
        }
    }

    public void pauseAll() {
        for (Job job : new ArrayList<>(jobs.values())) {
            pause(job.file, true);
        }
    }

    /**
     * Queues every unfinished task that is not waiting or running.
     */
    public void startAll() {
        for (DownloadFile file : DownloadDataProvider.loadDownloadFiles()) {
            addTask(file);
        }
    }

    /**
     * Stops the task, forgets it and deletes its unfinished file.
     */
    public void delete(DownloadFile file) {
        if (file == null) {
            return;
        }
        Job job = jobs.remove(file.getUrl());
        if (job != null) {
            synchronized (job) {
                job.cancelled = true;
            }
        }
        speeds.remove(file.getFileName());
        DownloadDataProvider.deleteTask(file);
        if (file.getDownloadState() != DownloadDataProvider.STATE_FINISHED && file.getSavePath() != null) {
            new File(file.getSavePath()).delete();
        }
    }

    public void deleteAll(List<DownloadFile> files) {
        if (files != null) {
            for (DownloadFile file : files) {
                delete(file);
            }
        }
    }

    /**
     * Speed of the running task whose file name is given, e.g. "1.2 MB/s"; "" when unknown.
     */
    public String getSpeedText(String fileName) {
        String speed = speeds.get(fileName);
        return speed == null ? "" : speed;
    }

    private interface ListenerCall {
        void call(DownloadListener listener);
    }

    private void tellListeners(final ListenerCall call) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                call.call(listener);
            }
        });
    }

    /**
     * One queued download.
     */
    private final class Job implements Runnable {
        final DownloadFile file;
        volatile boolean cancelled;

        Job(DownloadFile file) {
            this.file = file;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            file.setDownloadState(DownloadDataProvider.STATE_DOWNLOADING);
            DownloadDataProvider.saveTask(file);
            tellListeners(l -> l.onDownloadStarted(file));
            boolean ok;
            try {
                ok = transfer();
            } catch (IOException e) {
                ok = false;
            }
            speeds.remove(file.getFileName());
            if (cancelled) {
                // Paused or deleted meanwhile; pause/delete already stored the new state.
                return;
            }
            jobs.remove(file.getUrl());
            if (ok) {
                onFinished();
            } else {
                file.setRetryCount(file.getRetryCount() + 1);
                file.setDownloadState(DownloadDataProvider.STATE_FAILED);
                DownloadDataProvider.saveTask(file);
                tellListeners(l -> l.onDownloadResult(file, 1));
            }
        }

        /**
         * Writes the URL's body to the save path, continuing after the bytes already there.
         */
        private boolean transfer() throws IOException {
            File target = new File(file.getSavePath());
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long offset = target.isFile() ? target.length() : 0;
            HttpURLConnection connection = open(file.getUrl(), offset);
            try {
                int code = connection.getResponseCode();
                if (code == 416 && offset > 0 && offset == file.getFileSize()) {
                    return true;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL && offset > 0;
                if (code != HttpURLConnection.HTTP_OK && !append) {
                    return false;
                }
                long length = connection.getContentLength();
                long done = append ? offset : 0;
                long total = length < 0 ? -1 : done + length;
                if (total > 0 && total != file.getFileSize()) {
                    file.setFileSize(total);
                    DownloadDataProvider.saveTask(file);
                    tellListeners(l -> l.onDownloadUpdated(file));
                }
                byte[] buffer = new byte[32 * 1024];
                long lastReport = System.currentTimeMillis();
                long bytesSinceReport = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return false;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        bytesSinceReport += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 1000) {
                            reportProgress(done, total, bytesSinceReport * 1000 / (now - lastReport));
                            lastReport = now;
                            bytesSinceReport = 0;
                        }
                    }
                }
                file.setFileSize(done);
                return total < 0 || done == total;
            } finally {
                connection.disconnect();
            }
        }

        private void reportProgress(final long done, final long total, long bytesPerSecond) {
            Context context = AppContext.getInstance().getContext();
            final String speed = context == null ? "" : Formatter.formatShortFileSize(context, bytesPerSecond) + "/s";
            speeds.put(file.getFileName(), speed);
            file.setFinishTime(done);
            if (total > 0) {
                file.setMediaType((int) (done * 100 / total));
            }
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                DownloadDataProvider.saveTask(file);
            }
            tellListeners(l -> {
                l.onDownloadProgress(file, done, total > 0 ? total : done);
                l.onDownloadInfoChanged(file, speed);
            });
        }

        /**
         * Stores the finished task, adds the video to the library and the media store, and asks
         * the lists to reload.
         */
        private void onFinished() {
            file.setDownloadState(DownloadDataProvider.STATE_FINISHED);
            file.setMediaType(100);
            file.setFinishTime(System.currentTimeMillis());
            DownloadDataProvider.saveTask(file);
            File saved = new File(file.getSavePath());
            MediaItem item = new MediaItem();
            item.setMediaType(MediaItem.TYPE_VIDEO);
            item.setPath(saved.getAbsolutePath());
            item.setTitle(PathUtil.getFileName(saved.getAbsolutePath(), false));
            item.setSize(saved.length());
            item.setDateModified(saved.lastModified());
            item.setUrl(file.getUrl());
            MediaLibrary.insertItems(Collections.singletonList(item));
            Context context = AppContext.getInstance().getContext();
            if (context != null) {
                MediaScannerConnection.scanFile(context, new String[]{saved.getAbsolutePath()}, null, null);
            }
            mainHandler.post(() -> {
                for (DownloadListener listener : listeners) {
                    listener.onDownloadResult(file, 0);
                }
                AudioController.getInstance().postCustomEvent(new RefreshEvent());
                EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
            });
        }
    }

    /**
     * Connects to the URL, following redirects (also between http and https), asking for the
     * bytes from offset on.
     */
    private static HttpURLConnection open(String url, long offset) throws IOException {
        String current = url;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code / 100 == 3 && connection.getHeaderField("Location") != null) {
                current = new URL(new URL(current), connection.getHeaderField("Location")).toString();
                connection.disconnect();
                continue;
            }
            return connection;
        }
        throw new IOException("Too many redirects");
    }
}
