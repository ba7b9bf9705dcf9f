package app.cloud.game.client.report;

import android.content.Context;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

/** The app's analytics: the context its reports and their texts are made in. */
public final class ReporterHolder {
    private static ReporterImpl reporter;

    private ReporterHolder() {
    }

    public static synchronized ReporterImpl getReporter() {
        if (reporter == null) reporter = new ReporterImpl();
        return reporter;
    }

    public static Context getContext() {
        return CGApp.getAppContext();
    }
}
