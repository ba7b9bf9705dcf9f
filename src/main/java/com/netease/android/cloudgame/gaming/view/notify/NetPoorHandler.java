package com.netease.android.cloudgame.gaming.view.notify;

import com.netease.android.cloudgame.gaming.R;

import app.cloud.game.client.notify.InitHandler;
import app.util.ext.ExtFunctionsKt;

/** Tells the player the network is poor, each time a NetPoorEvent is posted. */
public final class NetPoorHandler {

    /** Posted when the network has been poor for a while; callback runs once the player was told. */
    public static final class NetPoorEvent {
        public final Runnable callback;

        public NetPoorEvent(Runnable callback) {
            this.callback = callback;
        }
    }

    @InitHandler("net poor")
    public void on(NetPoorEvent event) {
        ExtFunctionsKt.showToastRes(R.string.gaming_net_poor_tip);
        event.callback.run();
    }
}
