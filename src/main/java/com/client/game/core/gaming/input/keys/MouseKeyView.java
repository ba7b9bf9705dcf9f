/*
 * create builds a mouse key. KeyView.add sizes it 48 dp square, places it by the item's position
 * and appends it as the parent's last child.
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A mouse button or scroll key. */
public class MouseKeyView extends KeyView {
    public MouseKeyView(Context context) {
        super(context);
    }

    public static MouseKeyView create(FrameLayout parent, KeyMappingItem item) {
        return add(parent, new MouseKeyView(parent.getContext()), item, 48, -1);
    }
}
