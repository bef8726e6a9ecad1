// Stand-in for the maker's ad-request payload (ad SDK, not served here).
package addata;

/**
 * Key and value saved when the request it belongs to succeeds.
 */
public class RequestData {
    private final String key;
    private final String value;

    public RequestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
