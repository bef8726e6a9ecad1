package com.prisario.music.util;

/**
 * Process-wide state of the privacy lock.
 */
public final class LockSettings {
    /** True once the password was entered (or set) since the lock screen opened. */
    public static boolean unlocked;
    /** Request code of the security-question screen opened from "forgot password". */
    public static int questionRequestCode = 4001;

    private LockSettings() {
    }
}
