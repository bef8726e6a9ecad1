package mode;

/**
 * How a play queue advances: the queue mode says whether the whole list or only the current item
 * is played, the repeat mode says how the list continues. The five combinations the players use:
 * <ul>
 * <li>(1, 1) list in order, stopping after the last item</li>
 * <li>(0, 1) the current item repeated</li>
 * <li>(1, 0) the list repeated</li>
 * <li>(1, -1) the current item played once, then stop</li>
 * <li>(1, 3) the list shuffled</li>
 * </ul>
 * Instances are shared and compared by value.
 */
public final class PlayMode {
    public static final int QUEUE_SINGLE = 0;
    public static final int QUEUE_LIST = 1;
    public static final int REPEAT_STOP = -1;
    public static final int REPEAT_LOOP = 0;
    public static final int REPEAT_ORDER = 1;
    public static final int REPEAT_SHUFFLE = 3;

    private static final PlayMode[] CACHE = new PlayMode[10];

    private final int queueMode;
    private final int repeatMode;

    private PlayMode(int queueMode, int repeatMode) {
        this.queueMode = queueMode;
        this.repeatMode = repeatMode;
    }

    /** The shared instance for the pair; unknown values are accepted and compared by value. */
    public static PlayMode of(int queueMode, int repeatMode) {
        int slot = queueMode >= 0 && queueMode <= 1 && repeatMode >= -1 && repeatMode <= 3
                ? queueMode * 5 + repeatMode + 1 : -1;
        if (slot < 0) {
            return new PlayMode(queueMode, repeatMode);
        }
        synchronized (CACHE) {
            if (CACHE[slot] == null) {
                CACHE[slot] = new PlayMode(queueMode, repeatMode);
            }
            return CACHE[slot];
        }
    }

    public int getQueueMode() {
        return queueMode;
    }

    /** The repeat mode: -1 stop after the item, 0 loop, 1 in order, 3 shuffle. */
    public int getMode() {
        return repeatMode;
    }

    /** 0 when playback goes on forever (list loop or shuffle), 1 when it comes to an end. */
    public int getLoopType() {
        return !isSingleRepeat() && (repeatMode == REPEAT_LOOP || repeatMode == REPEAT_SHUFFLE) ? 0 : 1;
    }

    public boolean isSingleRepeat() {
        return queueMode == QUEUE_SINGLE && repeatMode != REPEAT_STOP;
    }

    public boolean isShuffle() {
        return queueMode == QUEUE_LIST && repeatMode == REPEAT_SHUFFLE;
    }

    public boolean isStopAfterCurrent() {
        return repeatMode == REPEAT_STOP;
    }

    public boolean isListLoop() {
        return queueMode == QUEUE_LIST && repeatMode == REPEAT_LOOP;
    }

    /** True for the list loop, the mode a new audio list starts in. */
    public boolean isDefault() {
        return isListLoop();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayMode)) {
            return false;
        }
        PlayMode other = (PlayMode) o;
        return queueMode == other.queueMode && repeatMode == other.repeatMode;
    }

    @Override
    public int hashCode() {
        return queueMode * 31 + repeatMode;
    }

    @Override
    public String toString() {
        return "PlayMode{" + queueMode + ", " + repeatMode + "}";
    }
}
