// Stands in for org.webrtc.PeerConnection of the WebRTC build the code names (not served by any
// registry; the media stream with the game server is a host). getStats hands the observer the
// reports that the stream's driver last supplied with setStats (null before any).
package org.webrtc;

public class PeerConnection {
    private volatile StatsReport[] reports;

    public void setStats(StatsReport[] reports) {
        this.reports = reports;
    }

    public void getStats(StatsObserver observer) {
        observer.onComplete(reports);
    }
}
