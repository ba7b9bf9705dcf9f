package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A wheel of key slots; it goes in at the given child index (-1: last). */
public class SlotKeyView extends KeyView {
    public SlotKeyView(Context context) {
        super(context);
    }

    public static SlotKeyView create(FrameLayout parent, KeyMappingItem item, int index) {
        return add(parent, new SlotKeyView(parent.getContext()), item, 160, index);
    }
}
