// Stand-in for the ad SDK's AdMob settings (not served here); plain values, no ads load.
package app.adconfig;

import android.util.SparseBooleanArray;

/**
 * AdMob options: test mode and numbered load/show switches.
 */
public class AdmobConfig {
    private boolean testMode;
    private final SparseBooleanArray loadOptions = new SparseBooleanArray();
    private final SparseBooleanArray showOptions = new SparseBooleanArray();

    public AdmobConfig setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public AdmobConfig setLoadOption(int option, boolean enabled) {
        loadOptions.put(option, enabled);
        return this;
    }

    public AdmobConfig setShowOption(int option, boolean enabled) {
        showOptions.put(option, enabled);
        return this;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean getLoadOption(int option) {
        return loadOptions.get(option);
    }

    public boolean getShowOption(int option) {
        return showOptions.get(option);
    }
}
