/*
 * Adapts the theme version time kept in VideoPreferences to the LongStore get and set contract,
 * passing straight through.
 */
package theme;

import app.player.common.VideoPreferences;

import remote.LongStore;

public class LongSetting extends LongStore {
    @Override
    public void setLongValue(long value) {
        VideoPreferences.getInstance().setThemeVersionTime(value);
    }

    @Override
    public long getLongValue() {
        return VideoPreferences.getInstance().getThemeVersionTime();
    }
}
