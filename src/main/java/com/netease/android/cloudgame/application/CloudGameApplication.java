package com.netease.android.cloudgame.application;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.client.game.core.activity.ActivityStack;
import com.client.game.core.service.api.export.PermissionService;

import app.cloud.game.client.service.ServiceRegistry;

/** The manifest's application class: sets up CGApp for the whole process. */
public class CloudGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CGApp.init(this);
        ActivityStack.init(this);
        ServiceRegistry.register(PermissionService.class, p -> ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED);
    }
}
