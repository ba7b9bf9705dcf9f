/*
 * Wraps a Context so that the window manager it hands out drops WindowManager.BadTokenException.
 * getSystemService puts a proxy in front of the window service, and getApplicationContext wraps
 * its result as well, so code that goes through the application context keeps the guard.
 */
package com.client.game.core.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import app.cloud.game.client.log.AppLog;

/**
 * A toast's context whose window manager drops a toast whose window token is already gone
 * (WindowManager.BadTokenException) instead of crashing the app.
 */
public final class SafeToastContext extends ContextWrapper {
    private SafeToastContext(Context base) {
        super(base);
    }

    public static Context wrap(Context context) {
        return new SafeToastContext(context);
    }

    @Override
    public Context getApplicationContext() {
        // Without this rewrap, a caller asking for the application context would get the bare one
        // and lose the guard.
        return new SafeToastContext(getBaseContext().getApplicationContext());
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (!WINDOW_SERVICE.equals(name) || service == null) {
            return service;
        }
        return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Method.invoke wraps whatever the real method threw. Only a BadTokenException is
                // swallowed, and the call returns null; any other cause is rethrown unwrapped, so
                // callers see the original exception.
                if (e.getCause() instanceof WindowManager.BadTokenException) {
                    AppLog.e("SafeToastContext", "toast dropped:", e.getCause());
                    return null;
                }
                throw e.getCause();
            }
        });
    }
}
