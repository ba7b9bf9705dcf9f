package com.client.game.core.gaming.runtime;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.CommonSettings;

import java.util.HashMap;
import java.util.Map;

import app.cloud.game.client.gaming.download.Downloader;
import app.cloud.game.client.util.Action;
import gaming.rtc.stats.GamingRuntime;

/**
 * A runtime with no game running: it only keeps the config values set on it; there is no stream
 * to switch and no downloader, and quitting has nothing to end.
 */
public class EmptyGamingRuntime implements GamingRuntime {
    public final Map<Integer, Object> config = new HashMap<>();

    /** Takes a config key (an Integer) and its value. */
    public void setConfig(Object... keyAndValue) {
        config.put((Integer) keyAndValue[0], keyAndValue[1]);
    }

    @Override
    public void switchQuality(String quality, @Nullable Action done) {
    }

    @Override
    public void onMenuClosed() {
    }

    @Nullable
    @Override
    public Downloader<String> getDownloader() {
        return null;
    }

    @Nullable
    @Override
    public RuntimeRequest getRequest() {
        return null;
    }

    @Nullable
    @Override
    public IRtcReporter getRtcReporter() {
        return null;
    }

    @Nullable
    @Override
    public CommonSettings getSettings() {
        return null;
    }

    @Override
    public void quit(Action callback) {
        callback.call();
    }
}
