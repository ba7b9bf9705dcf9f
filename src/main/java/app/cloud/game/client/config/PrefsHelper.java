package app.cloud.game.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

/**
 * The app's local flags and counters, kept in the "cg_mini_local" preferences. {@link #prefs} is
 * opened on first use and kept; callers may open and set it themselves.
 */
public final class PrefsHelper {
    public static final PrefsHelper instance = new PrefsHelper();

    public static SharedPreferences prefs;

    private PrefsHelper() {
    }

    private static SharedPreferences store(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public boolean getBoolean(String key) {
        return store(CGApp.getAppContext()).getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        store(CGApp.getAppContext()).edit().putBoolean(key, value).apply();
    }

    public long getLong(Context context, String key) {
        return store(context).getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        store(CGApp.getAppContext()).edit().putLong(key, value).apply();
    }
}
