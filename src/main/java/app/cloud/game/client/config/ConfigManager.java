package app.cloud.game.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import app.cloud.game.client.log.AppLog;

/**
 * The app's config by section and key. A value put here is kept in the preferences named by its
 * section and wins; otherwise the value comes from the config the app ships (res/raw/app_config,
 * a JSON object of sections).
 */
public final class ConfigManager {
    public static final ConfigManager instance = new ConfigManager();

    private JSONObject shipped;

    private ConfigManager() {
    }

    /** The full game's package name (the "mini" config's apk_package). */
    public static String getGamePackage() {
        return instance.getString("mini", "apk_package", "");
    }

    public void putString(String section, String key, String value) {
        store(section).edit().putString(key, value).apply();
    }

    private synchronized JSONObject shipped() {
        if (shipped == null) {
            try (InputStream in = CGApp.getAppResources().openRawResource(R.raw.app_config)) {
                shipped = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                AppLog.exception("ConfigManager", e);
                shipped = new JSONObject();
            }
        }
        return shipped;
    }

    private static SharedPreferences store(String section) {
        return CGApp.getAppContext().getSharedPreferences(section, Context.MODE_PRIVATE);
    }

    private Object value(String section, String key) {
        Object stored = store(section).getAll().get(key);
        if (stored != null) {
            return stored;
        }
        JSONObject values = shipped().optJSONObject(section);
        return values == null ? null : values.opt(key);
    }

    public String getString(String section, String key, String defaultValue) {
        Object value = value(section, key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getInt(String section, String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) {
        Object value = value(section, key);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    /** Whether the full-speed download of the full game is offered ("mini" full_speed_download_switch). */
    public boolean isFullSpeedEnabled() {
        return getBoolean("mini", "full_speed_download_switch", false);
    }

    public void putBoolean(String section, String key, boolean value) {
        store(section).edit().putBoolean(key, value).apply();
    }
}
