package device;

/**
 * Posted when the battery level or the charging state changes.
 */
public class BatteryEvent {

    private final int level;
    private final boolean charging;

    public BatteryEvent(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
    }

    /** The battery level in percent. */
    public int getLevel() {
        return level;
    }

    /** True while charging. */
    public boolean isCharging() {
        return charging;
    }
}
