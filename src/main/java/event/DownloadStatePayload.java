package event;

/**
 * RecyclerView payload for a download row: new state of the task.
 */
public class DownloadStatePayload {

    private final int state;

    private DownloadStatePayload(int state) {
        this.state = state;
    }

    /** Builds a payload for the given state. */
    public static DownloadStatePayload create(int state) {
        return new DownloadStatePayload(state);
    }

    /** The new download state. */
    public int getState() {
        return state;
    }
}
