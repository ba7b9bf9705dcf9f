package com.client.game.core.gaming.input;

import android.content.Context;
import android.widget.FrameLayout;

import com.client.game.core.gaming.input.keys.KeyLayoutHost;

/** The layer over the game picture that holds the player's key views. */
public class GamingKeyLayout extends FrameLayout implements KeyLayoutHost {
    public GamingKeyLayout(Context context) {
        super(context);
    }

    /** A child that is one of the layout's keys. */
    public interface KeyChild {
    }
}
