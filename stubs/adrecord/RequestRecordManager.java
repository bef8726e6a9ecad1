// Stand-in for the maker's ad-request bookkeeping (ad SDK, not served here); kept in memory.
package adrecord;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which requests succeeded and the data saved by them.
 */
public class RequestRecordManager {
    private static final RequestRecordManager INSTANCE = new RequestRecordManager();
    private final Map<String, String> data = new HashMap<>();
    private final Set<Integer> succeeded = new HashSet<>();

    private RequestRecordManager() {
    }

    public static RequestRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveData(String key, String value) {
        data.put(key, value);
    }

    public synchronized String getData(String key) {
        return data.get(key);
    }

    public synchronized void markSuccess(int id) {
        succeeded.add(id);
    }

    public synchronized boolean isSuccess(int id) {
        return succeeded.contains(id);
    }
}
