package app.util.ext;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * ARouter's route tables for the router helpers in ExtFunctionsKt. ARouter keeps them in its
 * package-private core.Warehouse; these fields are the very same map objects, so what the helpers
 * load and read is what ARouter's own navigation uses.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class Warehouse {
    public static final Map<String, Class<? extends IRouteGroup>> groupsIndex = (Map) table("groupsIndex");
    public static final Map<String, RouteMeta> routes = (Map) table("routes");
    public static final Map<Class, IProvider> providers = (Map) table("providers");
    public static final Map<String, RouteMeta> providersIndex = (Map) table("providersIndex");
    public static final Map<Integer, Class<? extends IInterceptor>> interceptorsIndex = (Map) table("interceptorsIndex");

    private Warehouse() {
    }

    /**
     * ARouter.init looks up the interceptor service, which every activity route passes through,
     * before initRouter can load the route index that holds it; this looks it up again.
     */
    public static void afterInit() {
        try {
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object table(String name) {
        try {
            Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
