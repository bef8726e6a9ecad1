// Stand-in for the maker's shared library class com.lb.library.AndroidUtil (not served here).
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starting and closing screens.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Starts the activity class; from a context that is no activity it starts in a new task.
     */
    public static void start(Context context, Class<?> activityClass) {
        if (context == null || activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the activity unless it is already closing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
