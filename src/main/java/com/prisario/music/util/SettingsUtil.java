package com.prisario.music.util;

import android.text.TextUtils;

import app.player.common.VideoPreferences;

/**
 * Settings reads of the privacy lock views.
 */
public final class SettingsUtil {

    private SettingsUtil() {
    }

    /**
     * True when a password of the chosen lock style (1 number, else pattern) is set, so the lock
     * view verifies instead of recording a new password.
     */
    public static boolean isLockEnabled() {
        VideoPreferences preferences = VideoPreferences.getInstance();
        String password = preferences.getLockStyle() == 1 ? preferences.getHidePassword() : preferences.getSafePassword();
        return !TextUtils.isEmpty(password);
    }

    /** Starts a lock view locked: nothing is unlocked until the password is entered. */
    public static void loadLockSettings() {
        LockSettings.unlocked = false;
    }
}
