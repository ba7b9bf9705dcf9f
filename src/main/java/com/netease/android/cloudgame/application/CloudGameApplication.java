package com.netease.android.cloudgame.application;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.client.game.core.activity.ActivityStack;
import com.client.game.core.service.api.export.PermissionService;
import com.netease.android.cloudgame.plugin.pay.PayService;

import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IPayService;
import app.util.ext.ExtFunctionsKt;
import app.util.ext.Warehouse;

/** The manifest's application class: sets up CGApp for the whole process. */
public class CloudGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CGApp.init(this);
        ActivityStack.init(this);
        ServiceRegistry.register(PermissionService.class, p -> ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED);
        ARouter.init(this);
        ExtFunctionsKt.initRouter(this, DefaultPoolExecutor.getInstance());
        Warehouse.afterInit();
        ServiceRegistry.register(IPayService.class, new PayService());
    }
}
