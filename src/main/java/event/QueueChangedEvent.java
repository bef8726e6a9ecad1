package event;

/**
 * Posted when the items of a media list or of a play queue change. The change type tells what
 * happened (-2 only a display refresh, -1 the whole library or queue was reloaded, 0 a list's
 * order or membership changed, 1 the video lists changed) and the set id names the list (-1 every
 * list, -9 the play queue, other values one set's id).
 */
public class QueueChangedEvent {

    /** Change type of a display-only refresh: no list contents changed. */
    public static final int CHANGE_DISPLAY = -2;
    /** Set id that stands for every list. */
    public static final int ALL_SETS = -1;

    private final int changeType;
    private final int setId;

    public QueueChangedEvent(int changeType, int setId) {
        this.changeType = changeType;
        this.setId = setId;
    }

    /** Builds an event for the given change type and list id. */
    public static QueueChangedEvent create(int changeType, int setId) {
        return new QueueChangedEvent(changeType, setId);
    }

    /** The kind of change, see the class comment. */
    public int getChangeType() {
        return changeType;
    }

    /** The id of the changed list; -1 stands for every list. */
    public int getSetId() {
        return setId;
    }

    /** True when list contents changed, that is for every change type except the display-only -2. */
    public boolean isQueueChanged() {
        return changeType != CHANGE_DISPLAY;
    }

    /** True when this change touches the list with the given id (an event for -1 touches all). */
    public boolean affectsSet(int id) {
        return setId == ALL_SETS || setId == id;
    }
}
