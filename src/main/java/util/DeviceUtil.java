package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import com.netease.android.cloudgame.application.CGApp;

/** Facts about the device. */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * The id of the network the device is on: the active network's type name ("WIFI", "MOBILE",
     * ...), or "" while it has none.
     */
    public static String getDeviceId() {
        ConnectivityManager manager = (ConnectivityManager) CGApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    /** The memory the app uses, in bytes: its Java heap in use and its native heap allocations. */
    public static long getAppMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
    }
}
