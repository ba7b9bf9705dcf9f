// Stands in for org.webrtc.StatsReport of the WebRTC build the code names (not served by any
// registry): one legacy stats report ("ssrc", "googCandidatePair", ...) with its name/value pairs.
package org.webrtc;

public class StatsReport {
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String type, double timestamp, Value[] values) {
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
