package com.client.game.core.gaming.input;

import android.view.View;

/** Places key views on a key layout. */
public final class KeyLayoutUtil {
    private KeyLayoutUtil() {
    }

    /** The top margin that centres a key of this height on y. */
    public static int topMarginOf(int y, int height) {
        return y - height / 2;
    }

    /** The left margin that centres a key of this width on x. */
    public static int leftMarginOf(int x, int width) {
        return x - width / 2;
    }

    /** Redraws the layout around a key whose size or scale changed. */
    public static void refresh(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
        parent.invalidate();
    }
}
