package media;

/**
 * The outcome of a library scan: how many videos and songs the library holds afterwards and how
 * many entries the scan added and removed.
 */
public class ScanResult {

    public final int videoCount;
    public final int audioCount;
    public final int added;
    public final int removed;

    public ScanResult(int videoCount, int audioCount, int added, int removed) {
        this.videoCount = videoCount;
        this.audioCount = audioCount;
        this.added = added;
        this.removed = removed;
    }
}
