/*
 * A key view for a stick driven by keys, built from a mapping item.
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A stick moved by keys (WASD or the arrows). */
public class AnalogKeyView extends KeyView {
    public AnalogKeyView(Context context) {
        super(context);
    }

    public static AnalogKeyView create(FrameLayout parent, KeyMappingItem item) {
        // Adds a new view to parent for item through KeyView.add, with 120 and -1.
        return add(parent, new AnalogKeyView(parent.getContext()), item, 120, -1);
    }
}
