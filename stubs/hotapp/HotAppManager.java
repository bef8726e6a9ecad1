// Stand-in for the maker's "hot apps" promotion service (cross-promotion feed, not served here).
// The hot apps are the app wall's gifts, which stay empty without the feed.
package hotapp;

import android.app.Activity;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.listener.AppWallListener;

import observer.DataChangeNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the hot-app page and counts the promoted apps not seen yet; listeners hear when that
 * count changes.
 */
public class HotAppManager implements AppWallListener {
    private static final HotAppManager INSTANCE = new HotAppManager();
    private final List<DataChangeNotifier.OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();

    private HotAppManager() {
        AppWallManager.getInstance().addListener(this);
    }

    public static HotAppManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DataChangeNotifier.OnDataChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataChangeNotifier.OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows the app wall; does nothing while the feed is empty.
     */
    public void openHotApp(Activity activity) {
        AppWallManager.getInstance().showAppWall(activity);
    }

    /**
     * Number of promoted apps not seen yet.
     */
    public int getUnreadCount() {
        return AppWallManager.getInstance().getNewCount();
    }

    @Override
    public void updateCount() {
        for (DataChangeNotifier.OnDataChangedListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    @Override
    public void onAppWallStateChanged(int state) {
    }
}
