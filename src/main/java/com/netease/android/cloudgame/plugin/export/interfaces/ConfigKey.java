package com.netease.android.cloudgame.plugin.export.interfaces;

/** Keys of the host app's config (AppService.getConfig). */
public enum ConfigKey {
    APP_CHANNEL
}
