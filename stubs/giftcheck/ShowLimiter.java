// Stand-in for the maker's gift pop-up limiter (cross-promotion feed, not served here).
package giftcheck;

import giftwall.GiftManager;

/**
 * Whether a gift pop-up may be shown now: only while the gift feed is enabled.
 */
public final class ShowLimiter {

    private ShowLimiter() {
    }

    public static boolean canShow() {
        return GiftManager.getInstance().getSettings().isEnabled();
    }
}
