/*
 * create builds a combination key. KeyView.add sizes it 56 dp square, places it by the item's
 * position and appends it as the parent's last child (index -1).
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A key that sends a combination of keys. */
public class ComboKeyView extends KeyView {
    public ComboKeyView(Context context) {
        super(context);
    }

    public static ComboKeyView create(FrameLayout parent, KeyMappingItem item) {
        return add(parent, new ComboKeyView(parent.getContext()), item, 56, -1);
    }
}
