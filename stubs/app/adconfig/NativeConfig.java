// Stand-in for the ad SDK's native-ad settings (not served here); it only lists ad unit names.
package app.adconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad unit names the SDK would preload.
 */
public class NativeConfig {
    private final List<String> adUnits = new ArrayList<>();

    public NativeConfig addAdUnit(String unit) {
        adUnits.add(unit);
        return this;
    }

    public List<String> getAdUnits() {
        return adUnits;
    }
}
