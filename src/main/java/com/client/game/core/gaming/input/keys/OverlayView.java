package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.view.View;

/** A view drawn over the keys of a key layout; slots are placed behind it. */
public class OverlayView extends View {
    public OverlayView(Context context) {
        super(context);
    }
}
