package com.netease.android.cloudgame.plugin.export.interfaces;

/** The host app's kinds of sign-in; M_PAY also sends the app channel to the game. */
public enum LoginImpl {
    M_PAY
}
