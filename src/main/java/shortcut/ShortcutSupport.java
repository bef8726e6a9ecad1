/*
 * Reports, through ShortcutManagerCompat, whether the current launcher can pin home-screen
 * shortcuts; the class holds no state and cannot be instantiated.
 */
package shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher accepts pinned home-screen shortcuts.
 */
public final class ShortcutSupport {

    private ShortcutSupport() {
    }

    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
