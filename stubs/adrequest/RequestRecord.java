// Stand-in for the maker's ad-request record (ad SDK, not served here).
package adrequest;

/**
 * One ad request: its id and the data it carries.
 */
public class RequestRecord {
    private final int id;
    private final Object data;

    public RequestRecord(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
