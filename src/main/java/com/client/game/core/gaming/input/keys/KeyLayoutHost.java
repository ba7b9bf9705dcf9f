package com.client.game.core.gaming.input.keys;

/** The layout that key views are bound to. */
public interface KeyLayoutHost {
}
