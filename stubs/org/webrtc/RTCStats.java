// Stands in for org.webrtc.RTCStats of the WebRTC build the code names (not served by any
// registry): one entry of a stats report, its type ("candidate-pair", "inbound-rtp", ...) and its
// members by name.
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final long timestampUs;
    private final String type;
    private final Map<String, Object> members;

    public RTCStats(long timestampUs, String type, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.members = members;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
