package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

/** The request a game runs under: which game, on what kind of machine, quality and region. */
public class RuntimeRequest {
    public String gameCode;
    /** True for a PC game, whose screen size follows the video received. */
    public boolean pc;
    public String quality;
    public String bandwidth;
    public String region;

    /** True once the request names its game. */
    public boolean isReady() {
        return !TextUtils.isEmpty(gameCode);
    }
}
