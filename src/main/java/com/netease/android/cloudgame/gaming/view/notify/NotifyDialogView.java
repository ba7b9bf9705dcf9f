package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;

/** The network-state overlay over the game: NetStateEvent shows or hides it. Starts hidden. */
public class NotifyDialogView extends FrameLayout {

    public static final class NetStateEvent {
        public final boolean show;

        public NetStateEvent(boolean show) {
            this.show = show;
        }
    }

    public NotifyDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        NotifyCenter.instance.registerWhileAttached(this);
    }

    @InitHandler("on_net_state")
    public void on(NetStateEvent event) {
        setVisibility(event.show ? VISIBLE : GONE);
    }
}
