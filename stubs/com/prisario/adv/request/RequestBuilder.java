// Stand-in for the maker's ad request rules (not served here). No ad request is ever allowed,
// since no ad is ever loaded.
package com.prisario.adv.request;

/**
 * Decides whether an ad request of a type may be made for a placement.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * @param type      request type (0 rate, 2 interstitial ...)
     * @param placement placement name, may be null
     * @return always false: the stand-in makes no ad requests
     */
    public static boolean isAllowed(int type, String placement) {
        return false;
    }
}
