package app.cloud.game.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network type, from the platform's connectivity service. While it has listeners it
 * follows the platform's default-network callbacks and tells them, on the main thread, when the
 * network is lost, comes back, or changes type.
 */
public final class NetworkMonitor {
    public static final NetworkMonitor instance = new NetworkMonitor();

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastType = -1;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            mainHandler.post(NetworkMonitor.this::update);
        }

        @Override
        public void onLost(Network network) {
            mainHandler.post(NetworkMonitor.this::update);
        }
    };

    private NetworkMonitor() {
    }

    private static ConnectivityManager manager() {
        return (ConnectivityManager) CGApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The connected network's type (ConnectivityManager.TYPE_*), or -1 when offline. */
    private static int currentType() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public boolean isWifi() {
        return currentType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobile() {
        return currentType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void addListener(NetworkListener listener) {
        if (listeners.isEmpty()) {
            lastType = currentType();
            manager().registerDefaultNetworkCallback(callback);
        }
        listeners.addIfAbsent(listener);
    }

    public void removeListener(NetworkListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            manager().unregisterNetworkCallback(callback);
        }
    }

    private void update() {
        int type = currentType();
        if (type == lastType) return;
        int previous = lastType;
        lastType = type;
        for (NetworkListener listener : listeners) {
            if (type == -1) {
                listener.onNetworkDisconnected();
            } else {
                if (previous == -1) listener.onNetworkConnected();
                listener.onNetworkTypeChanged();
            }
        }
    }
}
