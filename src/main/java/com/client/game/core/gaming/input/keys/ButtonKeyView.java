/*
 * A key view for one keyboard key, built from a mapping item.
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A keyboard key. */
public class ButtonKeyView extends KeyView {
    public ButtonKeyView(Context context) {
        super(context);
    }

    public static ButtonKeyView create(FrameLayout parent, KeyMappingItem item) {
        // Same as the stick's create, but passes 48 where that one passes 120.
        return add(parent, new ButtonKeyView(parent.getContext()), item, 48, -1);
    }
}
