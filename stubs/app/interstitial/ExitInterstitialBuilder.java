// Stand-in for the ad SDK's exit interstitial request (not served here); no ad loads.
package app.interstitial;

import android.app.Activity;

import app.adconfig.AdStyle;

/**
 * Interstitial request shown when leaving the app.
 */
public class ExitInterstitialBuilder extends InterstitialBuilder {
    private AdStyle style;

    public ExitInterstitialBuilder(Activity activity) {
        super(activity);
    }

    public ExitInterstitialBuilder setStyle(AdStyle style) {
        this.style = style;
        return this;
    }

    public AdStyle getStyle() {
        return style;
    }
}
