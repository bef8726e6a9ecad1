/*
 * Keeps one process-wide instance that holds the Application and listens to every activity's
 * lifecycle once init has registered it. The created and resumed callbacks record the activity on
 * top, and the started and stopped callbacks keep a running count of visible activities. The
 * initialized and adShown flags are only stored here and are set by callers.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the Application, set up once by the Application class. It also follows
 * the activity lifecycle: the activity on top and how many activities are started (visible).
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {
    private static final AppContext instance = new AppContext();
    private Application application;
    /**
     * Held weakly so this long-lived singleton does not keep a finished activity in memory; the
     * getter returns null once it is collected.
     */
    private WeakReference<Activity> topActivity;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. For example, A
     * started and then B started gives 2, and stopping B gives 1, so a value above zero means some
     * activity is started.
     */
    private int startedCount;
    private boolean initialized;
    private boolean adShown;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    /**
     * Called once from Application.onCreate.
     */
    public void init(Application application) {
        // On a repeated init, the old registration is removed first so that each callback is
        // counted only once.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Context getAppContext() {
        return application;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public int getStartedCount() {
        return startedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the recorded one, so destroying an activity
        // below the top keeps the top reference.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}
