// Stand-in for the maker's app-wall service (cross-promotion feed, not served here). It shows the
// gifts of the gift store, which stays empty without the feed.
package com.prisario.appwall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.appwall.listener.AppWallListener;
import com.prisario.appwall.model.GiftGroup;

import giftwall.GiftManager;
import util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app wall: its gifts, the count of gifts not seen yet, showing the wall and opening a gift.
 * Listeners are held weakly, since gift buttons do not unregister.
 */
public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();
    private final Set<AppWallListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(AppWallListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AppWallListener listener) {
        listeners.remove(listener);
    }

    /**
     * The gifts of the wall, or null while the feed has none.
     */
    public GiftGroup getGiftGroup() {
        List<GiftEntity> gifts = GiftManager.getInstance().getStore().getGifts();
        return gifts.isEmpty() ? null : new GiftGroup(gifts);
    }

    /**
     * Number of gifts not seen yet.
     */
    public int getNewCount() {
        int count = 0;
        for (GiftEntity gift : GiftManager.getInstance().getStore().getGifts()) {
            if (!gift.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows the first unseen gift (or the first gift) on the gift page with all gifts below it,
     * then counts them as seen. Does nothing while the feed is empty.
     */
    public void showAppWall(Context context) {
        List<GiftEntity> gifts = GiftManager.getInstance().getStore().getGifts();
        if (gifts.isEmpty()) {
            return;
        }
        GiftEntity first = gifts.get(0);
        for (GiftEntity gift : gifts) {
            if (!gift.isRead()) {
                first = gift;
                break;
            }
        }
        GiftDisplayActivity.show(context, first, new ArrayList<>(gifts), null);
        for (GiftEntity gift : gifts) {
            gift.setRead(true);
        }
        List<AppWallListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (AppWallListener listener : targets) {
            listener.updateCount();
        }
    }

    /**
     * Starts the promoted app when installed, otherwise opens its download page (the gift's
     * download URL, or its store page).
     */
    public void openGift(GiftEntity gift) {
        Context context = AppContext.getInstance().getContext();
        if (gift == null || context == null) {
            return;
        }
        Intent intent = null;
        if (gift.isInstalled()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
        }
        if (intent == null) {
            String url = !TextUtils.isEmpty(gift.getDownloadUrl()) ? gift.getDownloadUrl()
                    : "market://details?id=" + gift.getPackageName();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app can open the page.
        }
    }
}
