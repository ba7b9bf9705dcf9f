package app.cloud.play.core.gaming.network.speed;

/**
 * The download bandwidth in bytes per second, as the download engine last measured it; 0 before
 * any download.
 */
public final class BandwidthMeter {
    private static volatile long bandwidth;

    private BandwidthMeter() {
    }

    public static long getBandwidth() {
        return bandwidth;
    }

    public static void update(long bytesPerSecond) {
        bandwidth = bytesPerSecond;
    }
}
