package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

/** The app's generic local values ("generic_config_…" among them), in the "cg_local_store" preferences. */
public final class LocalStore {
    public static SharedPreferences prefs = CGApp.getAppContext().getSharedPreferences("cg_local_store", Context.MODE_PRIVATE);

    private LocalStore() {
    }
}
