// Stand-in for the ad SDK's activity setting (not served here): the screen its feedback entry opens.
package app.adconfig;

/**
 * Names the app screen the ad SDK opens from its feedback entry.
 */
public class ActivityConfig {
    private Class<?> activityClass;

    public ActivityConfig setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }
}
