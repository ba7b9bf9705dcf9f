package app.cloud.game.client.notify;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: post(event) delivers the event on the main thread to every registered
 * object's @InitHandler methods whose parameter type accepts it. A post on the main thread is
 * delivered before post returns, so a handler's marks on the event can be read right after.
 */
public final class NotifyCenter {
    public static final NotifyCenter instance = new NotifyCenter();

    private final CopyOnWriteArrayList<Object> targets = new CopyOnWriteArrayList<>();

    private NotifyCenter() {
    }

    public void register(Object target) {
        targets.addIfAbsent(target);
    }

    public void unregister(Object target) {
        targets.remove(target);
    }

    /** Registers the view while it is attached to a window. */
    public void registerWhileAttached(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                register(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unregister(v);
            }
        });
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        for (Object target : targets) {
            for (Method method : handlersOf(target.getClass(), event.getClass())) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new IllegalStateException(cause);
                }
            }
        }
    }

    private static List<Method> handlersOf(Class<?> type, Class<?> eventType) {
        List<Method> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(InitHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    result.add(method);
                }
            }
        }
        return result;
    }
}
