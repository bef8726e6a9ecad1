/*
 * Scans the given root directories for music files on a thread pool and reports through a Handler:
 * message 0 carries a directory path as throttled progress, and message 1 carries the array of
 * found paths when the scan ends. startScan submits one DirectoryScanTask per root. The tasks call
 * the three listener methods from pool threads, so the found list and the progress timestamp each
 * have their own lock. cancel sets the shared stopper, which ends the tasks early and suppresses
 * message 1.
 */
package audio.scan;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import util.Logger;
import util.ScanStopper;
import executor.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioScanner implements DirectoryScanTask.ScanListener{
    private long lastUpdate = 0L;
    private final List paths = new ArrayList<>();
    private final Handler handler;
    private final List foundFiles;
    private final MusicFileFinder fileFinder;
    /**
     * Guards foundFiles; onScanFinished holds it too, so the array copy cannot interleave with a
     * late add.
     */
    private final byte[] finishLock = new byte[0];
    private final byte[] progressLock = new byte[0];
    private final ThreadPoolExecutor executor;
    private final ScanStopper stopper;
     long startTime = SystemClock.elapsedRealtime();

    public AudioScanner(Handler handler, List paths) {
        if (paths != null) {
            this.paths.addAll(paths);
        }
        this.handler = handler;
        stopper = new ScanStopper();
        executor = BackgroundExecutor.create("AudioScanThread", Runtime.getRuntime().availableProcessors() + 1);
        fileFinder = new MusicFileFinder();
        foundFiles = new ArrayList<>();
    }

    @Override
    public void onFileFound(String path) {
        synchronized (finishLock) {
            foundFiles.add(path);
        }
    }

    @Override
    public void onDirectoryScanned(String path) {
        synchronized (progressLock) {
            // Report progress at most every 100 ms
            long now = SystemClock.elapsedRealtime();
            if (now - lastUpdate > 100) {
                lastUpdate = now;
                handler.obtainMessage(0, path).sendToTarget();
            }
        }
    }

    @Override
    public void onScanFinished() {
        if(Logger.DEBUG) Log.e("ScanCalculator", "onAudioScanFinished :" + (SystemClock.elapsedRealtime() - startTime));
        synchronized (finishLock) {
            if (!stopper.isStopped()) {
                String[] found = new String[foundFiles.size()];
                foundFiles.toArray(found);
                handler.obtainMessage(1, found).sendToTarget();
            }
        }
    }

    public void cancel() {
        stopper.stop();
    }

    @SuppressWarnings("unchecked")
    public void startScan() {
        startTime = SystemClock.elapsedRealtime();
        // Starts at the number of roots. Each task decrements it once per directory it dequeues
        // and increments it once per subdirectory it finds, so it reaches zero only when every
        // directory is done. With an empty path list no task runs and onScanFinished is never
        // called.
        AtomicInteger activeTasks = new AtomicInteger(this.paths.size());
        for (String path : (List<String>) this.paths) {
            executor.execute(new DirectoryScanTask(executor, fileFinder, activeTasks, this, stopper, new File(path)));
        }
    }
}
