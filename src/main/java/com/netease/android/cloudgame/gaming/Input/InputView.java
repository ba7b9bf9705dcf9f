/*
 * A FrameLayout for the on-screen keys that registers itself with NotifyCenter in its constructor.
 * On an "on_key_alpha" KeyAlphaEvent it sets its own alpha, so all its child keys fade together.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.cloud.game.client.notify.InitHandler;
import app.cloud.game.client.notify.NotifyCenter;

/** The layer of on-screen keys over the game; KeyAlphaEvent sets how opaque they are. */
public class InputView extends FrameLayout {

    public static final class KeyAlphaEvent {
        public final float alpha;

        public KeyAlphaEvent(float alpha) {
            this.alpha = alpha;
        }
    }

    public InputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        NotifyCenter.instance.registerWhileAttached(this);
    }

    @InitHandler("on_key_alpha")
    public void on(KeyAlphaEvent event) {
        // An alpha of 0 hides the keys, but the views still take touches.
        setAlpha(event.alpha);
    }
}
