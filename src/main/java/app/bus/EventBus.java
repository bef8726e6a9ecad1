package app.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's one event bus. Objects register themselves; their methods annotated with
 * {@link Subscribe} that take one parameter receive every posted event whose type is the
 * parameter's type or a subtype of it. Handlers always run on the main thread: a post from a
 * worker thread is handed to the main looper, a post from the main thread is delivered at once.
 * Registering an object without handlers does nothing.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus instance = new EventBus();

    /** Handler methods per class, found once by reflection. */
    private final Map<Class<?>, List<Method>> methodCache = new HashMap<>();
    /** Registered subscribers with their handler methods, in registration order. */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Adds the subscriber's handler methods. A second registration of the same object and an
     * object without handler methods are ignored.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = findHandlers(subscriber.getClass());
        if (methods.isEmpty()) {
            return;
        }
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, methods);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    private boolean isRegistered(Object subscriber) {
        synchronized (subscribers) {
            return subscribers.containsKey(subscriber);
        }
    }

    /**
     * Delivers the event to every matching handler on the main thread.
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        Class<?> eventType = event.getClass();
        for (Map.Entry<Object, List<Method>> entry : targets) {
            Object subscriber = entry.getKey();
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    continue;
                }
                // A handler may unregister another subscriber (or itself) while an event is
                // delivered; such a subscriber gets no further calls.
                if (!isRegistered(subscriber)) {
                    break;
                }
                invoke(subscriber, method, event);
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    /**
     * Collects the annotated one-parameter methods of the class and its superclasses. A method
     * overridden in a subclass is taken once.
     */
    private List<Method> findHandlers(Class<?> type) {
        synchronized (methodCache) {
            List<Method> cached = methodCache.get(type);
            if (cached != null) {
                return cached;
            }
            List<Method> result = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                    break;
                }
                for (Method method : c.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterTypes().length != 1
                            || Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()) {
                        continue;
                    }
                    String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                    if (seen.add(key)) {
                        method.setAccessible(true);
                        result.add(method);
                    }
                }
            }
            methodCache.put(type, result);
            return result;
        }
    }
}
