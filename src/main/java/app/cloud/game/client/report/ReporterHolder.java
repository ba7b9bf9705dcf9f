package app.cloud.game.client.report;

import android.content.Context;

import com.netease.android.cloudgame.application.CGApp;

/** The app's analytics: the context its reports and their texts are made in. */
public final class ReporterHolder {
    private ReporterHolder() {
    }

    public static Context getContext() {
        return CGApp.getAppContext();
    }
}
