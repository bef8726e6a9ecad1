// Stand-in for the ad SDK's controller (not served here). No ad is ever loaded or shown: every
// "after the ad" callback runs at once, and the SDK's feedback entry opens the configured screen.
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.adconfig.ActivityConfig;
import app.adconfig.AdmobConfig;
import app.adconfig.NativeConfig;
import app.interstitial.InterstitialBuilder;

/**
 * Process-wide ad controller. It keeps the configuration it is given but never loads an ad, so
 * interstitial requests end at once with their dismiss callback.
 */
public class AdsController {
    private static final AdsController INSTANCE = new AdsController();

    private Context context;
    private AdmobConfig admobConfig;
    private ActivityConfig activityConfig;
    private NativeConfig nativeConfig;
    private boolean externalLaunch;
    private boolean hideEnterAd;
    private boolean testAds;

    private AdsController() {
    }

    public static AdsController getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the configuration through the builder's callbacks. Nothing is preloaded.
     */
    public void init(Context context, AdsConfigBuilder builder) {
        this.context = context.getApplicationContext();
        this.admobConfig = builder.buildAdmobConfig();
        this.activityConfig = builder.buildActivityConfig();
        this.nativeConfig = builder.buildNativeConfig();
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * Ads count as removed only after a purchase; billing never reports one, so this is false.
     */
    public boolean isAdRemoved() {
        return false;
    }

    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    public boolean isExternalLaunch() {
        return externalLaunch;
    }

    public void setHideEnterAd(boolean hideEnterAd) {
        this.hideEnterAd = hideEnterAd;
    }

    public boolean isHideEnterAd() {
        return hideEnterAd;
    }

    /**
     * Would preload the configured ad units; the stand-in loads none.
     */
    public void prepare() {
    }

    /**
     * Opens the screen configured with {@link ActivityConfig} (the app's feedback screen). No
     * splash ad is shown before it.
     */
    public void showSplash(Activity activity) {
        if (activity == null || activityConfig == null || activityConfig.getActivityClass() == null) {
            return;
        }
        activity.startActivity(new Intent(activity, activityConfig.getActivityClass()));
    }

    /**
     * Would show the "more apps" ad page; there is none to show.
     */
    public void showMoreAd() {
    }

    public void enableTestAds() {
        this.testAds = true;
    }

    public boolean isTestAds() {
        return testAds;
    }

    /**
     * Requests the interstitial of the given unit. None is ever ready, so the builder's dismiss
     * callback runs at once.
     */
    public void showInterstitial(String unitKey, InterstitialBuilder builder) {
        if (builder != null) {
            builder.dispatchDismiss();
        }
    }

    public AdmobConfig getAdmobConfig() {
        return admobConfig;
    }

    public NativeConfig getNativeConfig() {
        return nativeConfig;
    }
}
