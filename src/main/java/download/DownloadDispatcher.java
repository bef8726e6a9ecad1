package download;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts the progress of theme downloads (start, progress, completion, keyed by the download
 * URL) to every registered listener, on the main thread. Views that outlive one download request,
 * such as a recreated theme screen or a download button, register here.
 */
public final class DownloadDispatcher {
    private static final List<BrowserListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadDispatcher() {
    }

    /**
     * Registers the listener once; adding it again has no effect.
     */
    public static void addListener(BrowserListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BrowserListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the registered listeners, and the requesting one if it is not registered, that the
     * download of url started.
     */
    public static void dispatchStart(final String url, BrowserListener requester) {
        for (final BrowserListener listener : targets(requester)) {
            mainHandler.post(() -> listener.onStart(url));
        }
    }

    public static void dispatchProgress(final String url, final long loaded, final long total, BrowserListener requester) {
        for (final BrowserListener listener : targets(requester)) {
            mainHandler.post(() -> listener.onProgress(url, loaded, total));
        }
    }

    /**
     * Status 0 is success, 1 failure.
     */
    public static void dispatchComplete(final String url, final int status, BrowserListener requester) {
        for (final BrowserListener listener : targets(requester)) {
            mainHandler.post(() -> listener.onComplete(url, status));
        }
    }

    private static Set<BrowserListener> targets(BrowserListener requester) {
        Set<BrowserListener> targets = new LinkedHashSet<>(listeners);
        if (requester != null) {
            targets.add(requester);
        }
        return targets;
    }
}
