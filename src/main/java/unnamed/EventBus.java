package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: a posted event reaches every @Subscribe method of the registered objects
 * whose one parameter accepts it.
 */
public class EventBus {
    /** Asks the cast control screen to finish. */
    public static class FinishEvent {
    }

    public static class NotificationEvent {
    }

    /** Asks the page on show to be bookmarked. */
    public static class AddBookmarkEvent {
    }

    private static final EventBus INSTANCE = new EventBus();
    /**
     * Kept in registration order; register ignores an object already present, as found by equals.
     */
    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            // Delivery works on a copy taken under the lock, so subscribers may register or
            // unregister while an event is posted.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists only public methods, inherited ones included; a non-public
            // @Subscribe method is never called.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A subscriber's exception is rethrown unchecked, and the remaining
                        // subscribers miss the event.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
