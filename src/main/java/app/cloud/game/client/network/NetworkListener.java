package app.cloud.game.client.network;

/** Gets NetworkMonitor's news of the device's network, on the main thread. */
public interface NetworkListener {
    void onNetworkDisconnected();

    void onNetworkConnected();

    /** The connected network's type (Wi-Fi, mobile data) changed. */
    void onNetworkTypeChanged();
}
