package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bus.EventBus;
import audio.scan.AudioScanner;
import audio.scan.LibraryLoadThread;
import storage.StorageUtils;
import util.AppContext;

/**
 * Rescans the music library: walks the storage volumes for music files MediaStore does not know
 * yet, then has the media scanner load them together with everything MediaStore has into the
 * library. Progress and the result are posted on the event bus for the scan screen.
 */
public class MediaScanService extends Service implements Handler.Callback {
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_FILES_FOUND = 1;
    private static final int MSG_LOADED = 4;

    private static volatile boolean scanning;
    private static volatile String currentPath;

    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private AudioScanner audioScanner;
    private boolean started;
    private int foundCount;

    /**
     * Starts a scan of every storage volume unless one is already running.
     */
    public static void startScan() {
        startScan(null);
    }

    /**
     * Starts a scan of the given folders (every storage volume when null) unless one is already
     * running.
     */
    public static void startScan(ArrayList<String> folders) {
        if (scanning) {
            return;
        }
        scanning = true;
        currentPath = null;
        Context context = AppContext.getInstance().getApplication();
        context.startService(new Intent(context, MediaScanService.class).putStringArrayListExtra("folders", folders));
    }

    public static boolean isScanning() {
        return scanning;
    }

    /**
     * The folder the walk reached last, or null before the first one.
     */
    public static String getCurrentPath() {
        return currentPath;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            scanning = true;
            List<String> roots = new ArrayList<>();
            List<?> folders = intent == null ? null : intent.getStringArrayListExtra("folders");
            for (Object volume : folders != null ? folders : StorageUtils.getStorageVolumes(this)) {
                String path = String.valueOf(volume);
                if (new File(path).isDirectory()) {
                    roots.add(path);
                }
            }
            if (roots.isEmpty()) {
                // The walker sends nothing for no roots, so the library load starts at once.
                handler.obtainMessage(MSG_FILES_FOUND, new String[0]).sendToTarget();
            } else {
                audioScanner = new AudioScanner(handler, roots);
                audioScanner.startScan();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                currentPath = (String) msg.obj;
                EventBus.getInstance().post(new ScanProgressEvent(currentPath));
                return true;
            case MSG_FILES_FOUND:
                String[] files = (String[]) msg.obj;
                foundCount = files.length;
                audioScanner = null;
                LibraryLoadThread.startLoad(this, handler, Arrays.asList(files));
                return true;
            case MSG_LOADED:
                scanning = false;
                EventBus.getInstance().post(new ScanFinishedEvent(foundCount));
                stopSelf();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        if (audioScanner != null) {
            audioScanner.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        scanning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posted for each folder the walk reaches (at most every 100 ms).
     */
    public static class ScanProgressEvent {
        private final String path;

        public ScanProgressEvent(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Posted once the library holds the result of the scan.
     */
    public static class ScanFinishedEvent {
        private final int newFileCount;

        public ScanFinishedEvent(int newFileCount) {
            this.newFileCount = newFileCount;
        }

        /**
         * Music files found that MediaStore did not know before.
         */
        public int getNewFileCount() {
            return newFileCount;
        }
    }
}
