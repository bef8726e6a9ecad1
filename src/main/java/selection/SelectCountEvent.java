package selection;

/**
 * Posted when the selection of one set changes in the media selection screen, so the pages of the
 * other sets refresh.
 */
public class SelectCountEvent {

    private final int setId;

    public SelectCountEvent(int setId) {
        this.setId = setId;
    }

    /** The id of the set whose selection changed. */
    public int getSetId() {
        return setId;
    }
}
