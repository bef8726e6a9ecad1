/*
 * Fetches a theme picture over HTTP on one background thread, one URL at a time, into a temporary
 * file beside its cache path, and renames that file to the cache path once the body is complete.
 * The shared running set ties getState to download: a URL enters it when download accepts it and
 * leaves it after the fetch ends. While it is in the set, getState reports 2. After that, the
 * state is 3 only if the renamed file exists.
 */
package loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.UrlFileCache;
import download.BrowserListener;
import download.DownloadDispatcher;

/**
 * Downloads the picture of a server theme into the URL file cache (where BitmapUtils reads
 * "http" pictures from) and reports start, progress and completion on the main thread, through
 * DownloadDispatcher, to the requesting listener and to every listener registered there. States:
 * 0 not downloaded, 2 downloading, 3 downloaded.
 */
public final class ThemeDownloader {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;

    /**
     * Being single-threaded, queued downloads run strictly one after another in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by synchronizing on the set itself. Callers read and add to it on their own threads,
     * while the executor thread removes from it.
     */
    private static final Set<String> running = new HashSet<>();

    private ThemeDownloader() {
    }

    public static int getState(String url) {
        if (url == null) {
            return STATE_NONE;
        }
        synchronized (running) {
            if (running.contains(url)) {
                return STATE_DOWNLOADING;
            }
        }
        // Only a completed download is ever renamed to this path, so a half-written picture is
        // never reported as downloaded.
        String path = UrlFileCache.getFilePath(url);
        return path != null && new File(path).isFile() ? STATE_DOWNLOADED : STATE_NONE;
    }

    /**
     * Starts the download unless it already runs. onComplete gets status 0 on success and 1 on
     * failure.
     */
    public static void download(final String url, final BrowserListener listener) {
        if (url == null) {
            return;
        }
        synchronized (running) {
            // add returns false when the URL is already queued or running; a second caller then
            // returns at once and its listener receives no callbacks.
            if (!running.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadDispatcher.dispatchStart(url, listener);
                boolean ok = fetch(url, listener);
                // Removed before completion is dispatched, so a listener that checks getState on
                // completion sees 3 or 0 rather than 2.
                synchronized (running) {
                    running.remove(url);
                }
                final int status = ok ? 0 : 1;
                DownloadDispatcher.dispatchComplete(url, status, listener);
            }
        });
    }

    private static boolean fetch(final String url, final BrowserListener listener) {
        String target = UrlFileCache.getFilePath(url);
        if (target == null) {
            return false;
        }
        File file = new File(target);
        File temp = new File(target + ".tmp");
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division keeps only the status class: 404 / 100 = 4, so the fetch fails
            // before any file is created.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            // This is -1 when the server sends no length; progress is then never reported.
            final long total = connection.getContentLength();
            long loaded = 0;
            long lastReport = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    loaded += read;
                    long now = System.currentTimeMillis();
                    // Limits reports to one per 200 ms. Because lastReport starts at 0, the first
                    // chunk always reports.
                    if (total > 0 && now - lastReport > 200) {
                        lastReport = now;
                        final long done = loaded;
                        DownloadDispatcher.dispatchProgress(url, done, total, listener);
                    }
                }
            }
            // The throttle may skip the last chunks, so the final count is sent once more here.
            if (total > 0) {
                final long done = loaded;
                DownloadDispatcher.dispatchProgress(url, done, total, listener);
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            // Any failure, such as a 15-second timeout, leaves no partial temp file for the next
            // attempt.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
