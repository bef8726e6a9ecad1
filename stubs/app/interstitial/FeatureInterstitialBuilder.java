// Stand-in for the ad SDK's feature interstitial request (not served here); no ad loads.
package app.interstitial;

import android.app.Activity;

/**
 * Interstitial request shown before a feature, limited by interval and show count.
 */
public class FeatureInterstitialBuilder extends InterstitialBuilder {
    private final String group;
    private final String placement;
    private int minInterval;
    private int maxShowTimes;

    public FeatureInterstitialBuilder(Activity activity, String group, String placement) {
        super(activity);
        this.group = group;
        this.placement = placement;
    }

    public FeatureInterstitialBuilder setMinInterval(int minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    public FeatureInterstitialBuilder setMaxShowTimes(int maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public String getPlacement() {
        return placement;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public int getMaxShowTimes() {
        return maxShowTimes;
    }
}
