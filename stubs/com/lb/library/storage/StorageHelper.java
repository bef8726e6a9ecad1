// Stand-in for the maker's shared library class com.lb.library.storage.StorageHelper (not served
// here).
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.prisario.music.util.BrowserListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mounted storage volumes and notice of volumes coming and going.
 */
public final class StorageHelper {
    private static final List<BrowserListener> storageListeners = new CopyOnWriteArrayList<>();
    private static final List<listener.BrowserListener> browserListeners = new CopyOnWriteArrayList<>();
    private static Context appContext;
    private static BroadcastReceiver receiver;

    private StorageHelper() {
    }

    /**
     * Root paths of the mounted storage volumes, primary first, in a new list the caller may
     * change.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(primary.getAbsolutePath());
        }
        // App-specific directories exist on every mounted volume: <root>/Android/data/<package>/files.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                String root = path.substring(0, index);
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    /**
     * Tells the listener (on the main thread) whenever a volume is mounted or removed.
     */
    public static synchronized void addListener(BrowserListener listener) {
        if (listener != null && !storageListeners.contains(listener)) {
            storageListeners.add(listener);
            updateReceiver();
        }
    }

    public static synchronized void removeListener(BrowserListener listener) {
        storageListeners.remove(listener);
        updateReceiver();
    }

    /**
     * Same as {@link #addListener(BrowserListener)} for file-browser listeners, which reload
     * their tree when volumes change.
     */
    public static synchronized void addListener(listener.BrowserListener listener) {
        if (listener != null && !browserListeners.contains(listener)) {
            browserListeners.add(listener);
            updateReceiver();
        }
    }

    public static synchronized void removeListener(listener.BrowserListener listener) {
        browserListeners.remove(listener);
        updateReceiver();
    }

    /**
     * Registers the media receiver while anyone listens and drops it when the last one leaves.
     */
    private static void updateReceiver() {
        boolean listening = !storageListeners.isEmpty() || !browserListeners.isEmpty();
        if (listening && receiver == null) {
            appContext = util.AppContext.getInstance().getContext();
            if (appContext == null) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (BrowserListener l : storageListeners) {
                        l.onStorageChanged();
                    }
                    for (listener.BrowserListener l : browserListeners) {
                        l.onBrowserReady();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");
            appContext.registerReceiver(receiver, filter);
        } else if (!listening && receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
