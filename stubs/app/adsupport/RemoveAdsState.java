// Stand-in for the ad SDK's "remove ads" prompt state (not served here). It counts the
// interstitial slots that ended; with no ads none was really shown.
package app.adsupport;

/**
 * Counts ended interstitial slots of this process, from which the SDK would decide when to offer
 * removing ads.
 */
public final class RemoveAdsState {
    private static int shownCount;
    private static boolean initialized;

    private RemoveAdsState() {
    }

    /**
     * Starts counting for this process.
     */
    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            shownCount = 0;
        }
    }

    public static synchronized void markShown() {
        shownCount++;
    }

    public static synchronized int getShownCount() {
        return shownCount;
    }
}
