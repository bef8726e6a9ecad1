package util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects that are too large or not parcelable for intent extras and
 * fragment arguments: the sender puts an object under a key, the receiving screen gets it back.
 */
public final class ArgumentStore {
    private static final Map<String, Object> values = new HashMap<>();

    private ArgumentStore() {
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The object stored under key, or null; with remove the entry is dropped as well.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? values.remove(key) : values.get(key);
    }
}
