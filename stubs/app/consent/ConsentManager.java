// Stand-in for the ad SDK's consent manager (not served here). No consent form is shown, since
// no ad is ever requested.
package app.consent;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the consent configuration of the process.
 */
public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();
    private ConsentConfig config = new ConsentConfig();

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ConsentConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public ConsentConfig getConfig() {
        return config;
    }

    /**
     * Would show the consent form before ads are requested; no ad is ever requested here, so
     * there is nothing to consent to and onDone runs at once.
     */
    public void requestConsent(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
