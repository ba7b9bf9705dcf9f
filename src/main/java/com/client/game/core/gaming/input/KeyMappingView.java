package com.client.game.core.gaming.input;

/** One entry of the key mapping table (ExtFunctionsKt.getKeyMapping). */
public class KeyMappingView {
    public final String name;
    /** The key kind, as createKeyView switches on it: 0 keyboard, 10 gamepad button, ... */
    public final int type;
    /** The key code of a keyboard key, the button index of a gamepad button. */
    public final int code;
    public final String display;
    public final String subName;

    public KeyMappingView(String name, int type, int code, String display) {
        this(name, display, type, code, "");
    }

    public KeyMappingView(String name, String display, int type, int code, String subName) {
        this.name = name;
        this.display = display;
        this.type = type;
        this.code = code;
        this.subName = subName;
    }
}
