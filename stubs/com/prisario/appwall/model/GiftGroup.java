// Stand-in for the maker's app-wall gift group (cross-promotion feed, not served here).
package com.prisario.appwall.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of the app wall, in feed order.
 */
public class GiftGroup {
    private final List gifts = new ArrayList();

    public GiftGroup(List gifts) {
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
    }

    public List getGifts() {
        return gifts;
    }
}
