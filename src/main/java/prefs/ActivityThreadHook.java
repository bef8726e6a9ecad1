/*
 * Wraps the main-thread Handler of android.app.ActivityThread so that FlushingCallback sees its
 * messages first. installHook gets the current ActivityThread through reflection and reads its mH
 * handler through ClassUtil. It then replaces that handler's mCallback field with a
 * FlushingCallback that keeps the previous callback as its delegate. The static installed flag is
 * the only shared state.
 */
package prefs;

import android.os.Handler;
import android.util.Log;

import util.ClassUtil;
import util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ActivityThreadHook {
    /**
     * Set only when the callback was actually replaced, so a failed attempt leaves it false and a
     * later installHook call tries again instead of wrapping twice after success.
     */
    private static boolean installed;

    private ActivityThreadHook() {

    }

    public static void installHook() {

        if (!installed) {
            boolean updated = false;
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                Method method = ClassUtil.findMethod(clazz, "currentActivityThread");
                if (method != null) {
                    method.setAccessible(true);
                    Object activityThread = method.invoke(clazz);
                    if (activityThread != null) {
                        Handler handler = (Handler) ClassUtil.getFieldValue(activityThread, "mH");
                        if (handler != null) {
                            Field field = ClassUtil.findField(Class.forName("android.os.Handler"), "mCallback");
                            if (field != null) {
                                field.setAccessible(true);
                                // The old callback is read before it is overwritten, so whatever
                                // was installed on mH keeps receiving every message through the
                                // delegate.
                                field.set(handler, new FlushingCallback((Handler.Callback) field.get(handler)));
                                updated = true;
                            }
                        }
                    }
                }

            } catch (Exception ex) {

                Logger.d("SharedPreferencesHook", ex);
            }
            // The outcome is logged only in debug builds. Failures are also reported through
            // Logger.d above.
            if (Logger.DEBUG) {
                Log.e("SharedPreferencesHook", "hookSuccess:" + updated);
            }
            installed = updated;
        }
    }
}
