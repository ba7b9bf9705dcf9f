package app.cloud.game.client.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services by type: each part registers its implementation at start, and callers look
 * it up with get().
 */
public final class ServiceRegistry {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The registered implementation; throws when none is registered. */
    public static <T> T get(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) throw new IllegalStateException("no service registered for " + type.getName());
        return type.cast(service);
    }
}
