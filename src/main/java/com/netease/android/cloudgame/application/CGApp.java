package com.netease.android.cloudgame.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the running Application for code that has no Context of its own. It is no Application
 * subclass, so its static getApplicationContext() hides nothing; CloudGameApplication sets it up.
 */
public final class CGApp {
    private static Application application;
    private static Handler mainHandler;

    private CGApp() {
    }

    public static void init(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Application getApplication() {
        return application;
    }

    public static Application getApp() {
        return application;
    }

    public static Application getApplicationContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Resources getAppResources() {
        return application.getResources();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
