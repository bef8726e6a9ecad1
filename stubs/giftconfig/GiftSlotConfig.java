// Stand-in for the maker's remote gift-slot configuration (not served here). Without the remote
// config every slot has frequency 0, which the selectors read as "slot not used".
package giftconfig;

/**
 * Per-slot settings of the gift feed ("carousel", "interstitial", "rate", "sidebar", "wall").
 */
public final class GiftSlotConfig {

    private GiftSlotConfig() {
    }

    /**
     * How many times in a row one gift may be picked for the slot; 0 disables the slot.
     */
    public static int getFrequency(String slot) {
        return 0;
    }

    /**
     * Feed position the slot starts at.
     */
    public static int getStartIndex(String slot) {
        return 0;
    }

    /**
     * Most gifts the slot rotates through; negative means no limit.
     */
    public static int getMaxCount(String slot) {
        return -1;
    }
}
