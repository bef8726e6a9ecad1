// Stand-in for the ad SDK's interstitial request base (not served here). The request never finds
// an ad, so only its dismiss callback matters.
package app.interstitial;

import android.app.Activity;

/**
 * Common part of the interstitial requests: the host activity and the callback run when the
 * (never shown) ad is over.
 */
public abstract class InterstitialBuilder {
    private final Activity activity;
    private Runnable onDismiss;

    protected InterstitialBuilder(Activity activity) {
        this.activity = activity;
    }

    public InterstitialBuilder setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Runs the dismiss callback, if any.
     */
    public void dispatchDismiss() {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }
}
