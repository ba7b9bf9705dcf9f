/*
 * Runs when the process's Application is created. It points CGApp at this instance first, then
 * starts the activity stack and registers the permission, playing-state and guest-account services
 * in the ServiceRegistry. Next it subscribes the two static notice receivers to NotifyCenter and
 * sets up ARouter, then the app's router and Warehouse. Pay and patch download are registered
 * last, after that router work.
 */
package com.netease.android.cloudgame.application;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.client.game.core.activity.ActivityStack;
import com.client.game.core.service.api.export.PermissionService;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorHandler;
import com.netease.android.cloudgame.plugin.pay.PayService;

import app.cloud.game.client.gaming.view.overlay.NetNoticeMessage;
import app.cloud.game.client.notify.NotifyCenter;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.service.plugin.api.IAccountService;
import app.cloud.game.client.service.plugin.api.IPayService;
import app.cloud.play.core.service.patch.download.PatchDownloadTask;
import app.util.ext.ExtFunctionsKt;
import app.util.ext.Warehouse;
import gaming.state.PlayingState;
import stub.account.GuestAccountService;

/** The manifest's application class: sets up CGApp for the whole process. */
public class CloudGameApplication extends Application {
    /** The notice receivers on the event bus, one each per process (the bus outlives an Application in tests). */
    private static final NetPoorHandler NET_POOR_HANDLER = new NetPoorHandler();
    private static final NetNoticeMessage NET_NOTICES = new NetNoticeMessage();

    @Override
    public void onCreate() {
        super.onCreate();
        CGApp.init(this);
        ActivityStack.init(this);
        // PermissionService has a single method, so a lambda serves for it: a permission counts as
        // held only when checkSelfPermission against this Application returns PERMISSION_GRANTED.
        ServiceRegistry.register(PermissionService.class, p -> ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED);
        ServiceRegistry.register(PlayingState.class, new PlayingState());
        ServiceRegistry.register(IAccountService.class, new GuestAccountService(this));
        NotifyCenter.instance.register(NET_POOR_HANDLER);
        NotifyCenter.instance.register(NET_NOTICES);
        ARouter.init(this);
        ExtFunctionsKt.initRouter(this, DefaultPoolExecutor.getInstance());
        Warehouse.afterInit();
        ServiceRegistry.register(IPayService.class, new PayService());
        ServiceRegistry.register(PatchDownloadTask.class, new PatchDownloadTask());
    }
}
