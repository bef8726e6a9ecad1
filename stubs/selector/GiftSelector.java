// Stand-in for the maker's gift selector interface (cross-promotion feed, not served here).
package selector;

import java.util.List;

/**
 * Picks what a slot shows from the gift list; the result type depends on the slot.
 */
public interface GiftSelector {
    Object select(List list);
}
