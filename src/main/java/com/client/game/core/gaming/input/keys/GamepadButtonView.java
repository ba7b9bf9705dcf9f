/*
 * Maps a button name to a pixel size: isShoulder and isSmall sort names into three classes, and
 * widthOf and heightOf pick that class's dp value and convert it with dpToPx.
 */
package com.client.game.core.gaming.input.keys;

import android.content.Context;

import app.util.ext.ExtFunctionsKt;

/** A gamepad button; shoulder and trigger buttons are wide, back and start small. */
public class GamepadButtonView extends KeyView {
    public GamepadButtonView(Context context) {
        super(context);
    }

    private static boolean isShoulder(String name) {
        return "button_lb".equals(name) || "button_rb".equals(name) || "button_lt".equals(name) || "button_rt".equals(name);
    }

    private static boolean isSmall(String name) {
        return "button_back".equals(name) || "button_start".equals(name);
    }

    /**
     * Example: button_lt gives 72 by 36 dp and button_back 40 by 28; any other name, null
     * included, gives 52 by 52.
     */
    public static int widthOf(String name) {
        return ExtFunctionsKt.dpToPx(isShoulder(name) ? 72 : isSmall(name) ? 40 : 52);
    }

    public static int heightOf(String name) {
        return ExtFunctionsKt.dpToPx(isShoulder(name) ? 36 : isSmall(name) ? 28 : 52);
    }
}
