// Stand-in for the maker's ad library callback (not served here).
package com.prisario.adv.callback;

/**
 * Told when a full-screen ad or gift page is shown, closed, or could not be shown.
 */
public interface AdCallback {
    void onAdShown();

    void onAdClosed();

    void onAdFailed(String reason);
}
