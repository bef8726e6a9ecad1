// Stand-in for the ad SDK's configuration builder (not served here); it only collects settings.
package app.ads;

import app.adconfig.ActivityConfig;
import app.adconfig.AdmobConfig;
import app.adconfig.NativeConfig;
import util.Callbacks.Callback;

/**
 * Collects the ad configuration; each callback fills one config object when the controller is
 * initialised.
 */
public class AdsConfigBuilder {
    private int preloadCount;
    private Callback<AdmobConfig> admobCallback;
    private Callback<ActivityConfig> activityCallback;
    private Callback<NativeConfig> nativeCallback;

    public AdsConfigBuilder setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
        return this;
    }

    public AdsConfigBuilder setAdmobCallback(Callback<AdmobConfig> callback) {
        this.admobCallback = callback;
        return this;
    }

    public AdsConfigBuilder setActivityCallback(Callback<ActivityConfig> callback) {
        this.activityCallback = callback;
        return this;
    }

    public AdsConfigBuilder setNativeCallback(Callback<NativeConfig> callback) {
        this.nativeCallback = callback;
        return this;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    AdmobConfig buildAdmobConfig() {
        AdmobConfig config = new AdmobConfig();
        if (admobCallback != null) {
            admobCallback.onResult(config);
        }
        return config;
    }

    ActivityConfig buildActivityConfig() {
        ActivityConfig config = new ActivityConfig();
        if (activityCallback != null) {
            activityCallback.onResult(config);
        }
        return config;
    }

    NativeConfig buildNativeConfig() {
        NativeConfig config = new NativeConfig();
        if (nativeCallback != null) {
            nativeCallback.onResult(config);
        }
        return config;
    }
}
