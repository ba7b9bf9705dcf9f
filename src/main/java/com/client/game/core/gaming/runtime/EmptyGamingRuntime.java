package com.client.game.core.gaming.runtime;

import java.util.HashMap;
import java.util.Map;

import gaming.rtc.stats.GamingRuntime;

/** A runtime with no game running: it only keeps the config values set on it. */
public class EmptyGamingRuntime implements GamingRuntime {
    public final Map<Integer, Object> config = new HashMap<>();

    /** Takes a config key (an Integer) and its value. */
    public void setConfig(Object... keyAndValue) {
        config.put((Integer) keyAndValue[0], keyAndValue[1]);
    }
}
