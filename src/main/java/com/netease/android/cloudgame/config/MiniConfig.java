/*
 * Reads three menu labels from the "mini" section of ConfigManager, each falling back to one of
 * the app's string resources. The single instance holds no state; each getter calls label anew.
 */
package com.netease.android.cloudgame.config;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import app.cloud.game.client.config.ConfigManager;

/** The menu's account panel labels: the "mini" config's when it sets them, else the app's own. */
public final class MiniConfig {
    public static final MiniConfig instance = new MiniConfig();

    private MiniConfig() {
    }

    public String getTitle() {
        return label("menu_title", R.string.mini_menu_title);
    }

    public String getFreeTimeLabel() {
        return label("free_time_label", R.string.mini_free_time_label);
    }

    public String getPayTimeLabel() {
        return label("pay_time_label", R.string.mini_pay_time_label);
    }

    private static String label(String key, int defaultRes) {
        // The fallback string is looked up on every call, even when the config has the key. This
        // needs CGApp.init to have run, or getAppResources has no application to read from.
        return ConfigManager.instance.getString("mini", key, CGApp.getAppResources().getString(defaultRes));
    }
}
