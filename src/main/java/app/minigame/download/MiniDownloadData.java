package app.minigame.download;

import android.text.TextUtils;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.network.ApiUrl;

/**
 * The full game's apk to download: its url, its package name (appId) and, when known, its md5.
 */
public final class MiniDownloadData {
    public final String url;

    public final String appId;

    public final String md5;

    public MiniDownloadData(String url, String appId, String md5) {
        this.url = url;
        this.appId = appId;
        this.md5 = md5;
    }

    /**
     * The apk that the shipped "mini" config names: apk_url is a path on the app's server,
     * apk_package the package, apk_md5 the md5.
     */
    public static MiniDownloadData fromConfig() {
        ConfigManager config = ConfigManager.instance;
        return new MiniDownloadData(ApiUrl.format(config.getString("mini", "apk_url", "")),
                config.getString("mini", "apk_package", ""), config.getString("mini", "apk_md5", ""));
    }

    /**
     * Valid only with a non-empty url and package name.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(appId);
    }
}
