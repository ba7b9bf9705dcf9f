// Stands in for org.webrtc.StatsObserver of the WebRTC build the code names (not served by any
// registry): receives one legacy stats snapshot of a peer connection.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
