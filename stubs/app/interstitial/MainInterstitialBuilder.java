// Stand-in for the ad SDK's main-screen interstitial request (not served here); no ad loads.
package app.interstitial;

import android.app.Activity;

/**
 * Interstitial request of the main screen.
 */
public class MainInterstitialBuilder extends InterstitialBuilder {
    private boolean cancelable;

    public MainInterstitialBuilder(Activity activity) {
        super(activity);
    }

    public MainInterstitialBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
