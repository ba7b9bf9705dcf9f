/*
 * create builds a direction pad. KeyView.add sizes it 120 dp square, places it by the item's
 * position and appends it as the parent's last child.
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A gamepad direction pad. */
public class DpadKeyView extends KeyView {
    public DpadKeyView(Context context) {
        super(context);
    }

    public static DpadKeyView create(FrameLayout parent, KeyMappingItem item) {
        return add(parent, new DpadKeyView(parent.getContext()), item, 120, -1);
    }
}
