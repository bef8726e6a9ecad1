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
}
