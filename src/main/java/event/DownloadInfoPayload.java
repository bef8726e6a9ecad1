package event;

/**
 * RecyclerView payload for a download row: new info text (the speed) of the task.
 */
public class DownloadInfoPayload {

    private final String info;

    private DownloadInfoPayload(String info) {
        this.info = info;
    }

    /** Builds a payload for the given text. */
    public static DownloadInfoPayload create(String info) {
        return new DownloadInfoPayload(info);
    }

    /** The text to show. */
    public String getInfo() {
        return info;
    }
}
