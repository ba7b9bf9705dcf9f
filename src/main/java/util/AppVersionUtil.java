package util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.android.cloudgame.application.CGApp;

/** The app's own version. */
public final class AppVersionUtil {
    private AppVersionUtil() {
    }

    /** The manifest's versionName, or "" when the package cannot be read. */
    public static String getVersionName() {
        Context context = CGApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
