package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.ConfigHandler;
import remote.LongStore;
import remote.VersionConfig;
import util.AppContext;

/**
 * Runs remote configuration loads one after another on a worker thread. A load first checks the
 * version file: when the online version is newer than the installed one (or a refresh is forced)
 * the configuration is downloaded and the new version stored. Then the installed (else the
 * bundled) configuration is parsed. Listeners hear "loading", then "loaded" with the result or
 * "failed", on the main thread; requests with the key of a running load join it.
 */
public final class LoadExecutor {

    private static final LoadExecutor INSTANCE = new LoadExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ConfigLoader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<LoadListener>> running = new HashMap<>();

    private LoadExecutor() {
    }

    public static LoadExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final LoadRequest request) {
        final String key = request.getKey() == null ? String.valueOf(request.hashCode()) : request.getKey();
        synchronized (running) {
            List<LoadListener> listeners = running.get(key);
            if (listeners != null) {
                if (request.getListener() != null) {
                    listeners.add(request.getListener());
                }
                return;
            }
            listeners = new ArrayList<>();
            if (request.getListener() != null) {
                listeners.add(request.getListener());
            }
            running.put(key, listeners);
        }
        post(key, ThemeLoadEvent.create(0, null), false);
        executor.execute(() -> {
            Object result = load(request);
            post(key, ThemeLoadEvent.create(result != null ? 1 : 2, result), true);
        });
    }

    private static Object load(LoadRequest request) {
        Context context = AppContext.getInstance().getContext();
        ConfigHandler handler = request.getHandler();
        if (handler == null) {
            return null;
        }
        VersionConfig versionConfig = request.getVersionConfig();
        LongStore setting = request.getSetting();
        if (versionConfig != null) {
            versionConfig.download();
            long version = versionConfig.readVersion(context);
            long installed = setting != null ? setting.getLongValue() : 0;
            if ((request.isForceRefresh() || version > installed) && handler.download() && setting != null) {
                setting.setLongValue(version);
            }
        } else if (request.isForceRefresh()) {
            handler.download();
        }
        return handler.load(context);
    }

    /**
     * Hands the event to the listeners of the key on the main thread.
     *
     * @param last true for the final event, after which the key is free again
     */
    private void post(final String key, final ThemeLoadEvent event, final boolean last) {
        mainHandler.post(() -> {
            List<LoadListener> listeners;
            synchronized (running) {
                List<LoadListener> current = running.get(key);
                listeners = current == null ? new ArrayList<>() : new ArrayList<>(current);
                if (last) {
                    running.remove(key);
                }
            }
            for (LoadListener listener : listeners) {
                listener.onLoadStateChanged(event);
            }
        });
    }
}
