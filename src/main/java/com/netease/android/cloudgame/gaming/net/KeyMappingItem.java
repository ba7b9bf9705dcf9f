package com.netease.android.cloudgame.gaming.net;

import app.util.ext.ExtFunctionsKt;

/** One key of a key layout: its mapping name, its centre on the layout in pixels, and its state. */
public class KeyMappingItem {
    public String name;
    public int x;
    public int y;
    public int state;
    /** The label a combo key shows. */
    public String display;

    /** The key's kind, from its name's entry in ExtFunctionsKt.getKeyMapping (-1 when unknown). */
    public int type() {
        return ExtFunctionsKt.getKeyMapping(name).type;
    }
}
