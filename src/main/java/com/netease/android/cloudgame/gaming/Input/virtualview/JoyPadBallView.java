/*
 * create builds a thumbstick key. KeyView.add sizes it 120 dp square, like the direction pad,
 * centres it on the item's position and appends it last.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.widget.FrameLayout;

import com.client.game.core.gaming.input.keys.KeyView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/** A gamepad thumbstick (left or right). */
public class JoyPadBallView extends KeyView {
    public JoyPadBallView(Context context) {
        super(context);
    }

    public static JoyPadBallView create(FrameLayout parent, KeyMappingItem item) {
        return add(parent, new JoyPadBallView(parent.getContext()), item, 120, -1);
    }
}
