package lock;

/**
 * When the privacy lock engages again: at once, a while after the screen goes off, or on leaving
 * the app. The value is what VideoPreferences stores under "key_new_lock_immediately".
 */
public enum LockTimeType {
    TYPE_IMMEDIATELY(0),
    TYPE_AFTER(1),
    TYPE_LEAVE(2);

    private final int value;

    LockTimeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
