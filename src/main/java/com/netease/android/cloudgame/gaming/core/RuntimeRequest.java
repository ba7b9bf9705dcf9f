package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

import app.cloud.game.client.config.ConfigManager;

/** The request a game runs under: which game, on what kind of machine, quality and region. */
public class RuntimeRequest {
    public String gameCode;
    /** True for a PC game, whose screen size follows the video received. */
    public boolean pc;
    public String quality;
    public String bandwidth;
    public String region;
    public String regionName;
    /** The game's platform kind: "hmy", "hsz", "ali" or "cloud_mobile"; empty for the usual one. */
    public String type;

    /** The game the app ships for: its config's "game" section. */
    public static RuntimeRequest fromConfig() {
        ConfigManager config = ConfigManager.instance;
        RuntimeRequest request = new RuntimeRequest();
        request.gameCode = config.getString("game", "game_code", "");
        request.pc = config.getBoolean("game", "pc", false);
        request.quality = config.getString("game", "quality", "");
        request.bandwidth = config.getString("game", "bandwidth", "");
        request.region = config.getString("game", "region", "");
        request.regionName = config.getString("game", "region_name", "");
        request.type = config.getString("game", "type", "");
        return request;
    }

    public boolean isHmyGame() {
        return "hmy".equals(type);
    }

    public boolean isHszGame() {
        return "hsz".equals(type);
    }

    public boolean isAliGame() {
        return "ali".equals(type);
    }

    public boolean isCloudMobile() {
        return "cloud_mobile".equals(type);
    }

    /** True once the request names its game. */
    public boolean isReady() {
        return !TextUtils.isEmpty(gameCode);
    }
}
