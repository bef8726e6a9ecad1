package event;

/**
 * RecyclerView payload for a download row: new progress of the task.
 */
public class DownloadProgressPayload {

    private final long downloadedSize;
    private final long totalSize;
    private final int progress;

    private DownloadProgressPayload(long downloadedSize, long totalSize, int progress) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.progress = progress;
    }

    /** Builds a payload for the given sizes and percent. */
    public static DownloadProgressPayload create(long downloadedSize, long totalSize, int progress) {
        return new DownloadProgressPayload(downloadedSize, totalSize, progress);
    }

    /** The bytes downloaded so far. */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** The size of the file in bytes. */
    public long getTotalSize() {
        return totalSize;
    }

    /** The progress in percent. */
    public int getProgress() {
        return progress;
    }
}
