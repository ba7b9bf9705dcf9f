package com.netease.android.cloudgame.application;

import android.app.Application;

/** The manifest's application class: sets up CGApp for the whole process. */
public class CloudGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CGApp.init(this);
    }
}
