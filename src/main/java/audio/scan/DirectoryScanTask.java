/*
 * Walks one directory tree breadth-first, sharing a pending-directory counter with every task of
 * the same scan. Each subdirectory is counted, then either handed to a new task while the pool has
 * idle core threads or appended to this task's own queue. Readable, non-hidden files longer than
 * one byte are reported when they look like music and MusicFileFinder does not already know them;
 * .lrc files are deleted instead.
 */
package audio.scan;

import util.PathUtil;
import util.ScanStopper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class DirectoryScanTask implements Runnable {
    private final ThreadPoolExecutor executor;
    private final MusicFileFinder finder;
    private final AtomicInteger pendingCount;
    private final ScanListener listener;
    private final ScanStopper stopper;
    private final File root;

    public DirectoryScanTask(ThreadPoolExecutor executor, MusicFileFinder finder, AtomicInteger pendingCount, ScanListener listener, ScanStopper stopper, File dir) {
        this.executor = executor;
        this.finder = finder;
        this.pendingCount = pendingCount;
        this.listener = listener;
        this.stopper = stopper;
        this.root = dir;
    }

    @Override
    public void run() {
        List queue = new LinkedList<>();
        queue.add(root);
        // Stays -1 until the first decrement; afterwards it holds the counter value from this
        // task's latest decrement.
        int remaining = -1;
        while (!queue.isEmpty()) {
            try {
                // Taking from the head of the linked list gives breadth-first order.
                File dir = (File) queue.remove(0);
                // After a stop, queued directories are still drained without scanning, so each
                // one's decrement still happens and the count can reach zero.
                if (!stopper.isStopped()) {
                    listener.onDirectoryScanned(dir.getAbsolutePath());
                    File[] files = dir.listFiles();
                    if (files != null && files.length != 0) {
                        for (File file : files) {
                            if (stopper.isStopped()) break;
                            if (file.isDirectory()) {
                                // Counted before it is scheduled, so another thread finishing its
                                // last directory cannot see zero while this one is still pending.
                                pendingCount.incrementAndGet();
                                // Hand the directory to an idle pool thread, else scan it in this task
                                if (executor.getActiveCount() < executor.getCorePoolSize()) {
                                    executor.execute(new DirectoryScanTask(executor, finder, pendingCount, listener, stopper, file));
                                } else {
                                    queue.add(file);
                                }
                            } else if (file.canRead() && !file.isHidden() && file.length() > 1) {
                                String path = file.getAbsolutePath();
                                if (path.endsWith(".lrc")) {
                                    PathUtil.deleteFile(file);
                                } else {
                                    if (PathUtil.isMusicFile(path) && !finder.isKnown(path)) {
                                        listener.onFileFound(path);
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // In finally so a thrown listener or file error still balances the count for this
                // directory.
                remaining = pendingCount.decrementAndGet();
            }
        }
        // Only the task whose own last decrement brought the count to zero reports the end.
        if (remaining == 0) listener.onScanFinished();
    }

    public interface ScanListener {
        void onFileFound(String path);
        void onDirectoryScanned(String path);
        void onScanFinished();
    }
}
