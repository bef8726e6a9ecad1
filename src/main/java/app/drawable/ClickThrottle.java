package app.drawable;

public abstract class ClickThrottle {
    private static long lastClickTime = 0;

    // Allows a click only if at least one second has passed since the last one.
    public static boolean isNotTooSoon() {
        boolean allowed;
        long currentTime = System.currentTimeMillis();
        // Zero means no click has been recorded yet.
        if (lastClickTime == 0) {
            lastClickTime = currentTime;
            allowed = true;
        } else {
            long timeDiff = currentTime - lastClickTime;
            if (timeDiff >= 1000) {
                allowed = true;
                lastClickTime = currentTime;
            } else {
                allowed = false;
                // A rejected click also restarts the window, so taps closer than 1000 ms apart
                // keep being refused.
                lastClickTime = currentTime;
            }
        }
        return allowed;
    }

    /**
     * Allows a click only if at least one second has passed since the last one (same rule and
     * clock as isNotTooSoon).
     */
    public static boolean canClick() {
        return canClick(1000);
    }

    /**
     * Allows a click only if at least intervalMillis have passed since the last one; a refused
     * click also restarts the window.
     */
    public static boolean canClick(long intervalMillis) {
        long currentTime = System.currentTimeMillis();
        boolean allowed = lastClickTime == 0 || currentTime - lastClickTime >= intervalMillis;
        lastClickTime = currentTime;
        return allowed;
    }
}
