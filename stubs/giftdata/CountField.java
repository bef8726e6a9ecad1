// Stand-in for the maker's gift counter name (cross-promotion feed, not served here).
package giftdata;

/**
 * Names which show counter of a gift is stored: "interstitial", "rate" or "sidebar".
 */
public class CountField {
    private final String name;

    public CountField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
