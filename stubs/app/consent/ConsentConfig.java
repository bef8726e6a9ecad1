// Stand-in for the ad SDK's consent settings (not served here); plain values.
package app.consent;

/**
 * Whether the ad-consent form applies and whether the user is treated as under age.
 */
public class ConsentConfig {
    private boolean enabled;
    private boolean underAge;

    public ConsentConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ConsentConfig setUnderAge(boolean underAge) {
        this.underAge = underAge;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUnderAge() {
        return underAge;
    }
}
