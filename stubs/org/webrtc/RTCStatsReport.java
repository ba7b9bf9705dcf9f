// Stands in for org.webrtc.RTCStatsReport of the WebRTC build the code names (not served by any
// registry): one stats snapshot of a peer connection, its entries by stats id.
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(Map<String, RTCStats> stats) {
        this.stats = stats;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
