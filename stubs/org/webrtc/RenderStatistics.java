// Stands in for org.webrtc.RenderStatistics of the WebRTC build the code names (not served by any
// registry; the renderer that measures is part of the host's media stream): the one instance a()
// that holds the reporter the renderer's figures go to (a) and the standard they are judged by (b).
package org.webrtc;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;

public class RenderStatistics {
    private static final RenderStatistics INSTANCE = new RenderStatistics();

    public volatile IRtcReporter a;
    public volatile StatisticsStandard b;

    public static RenderStatistics a() {
        return INSTANCE;
    }

    /** The benchmark config (JSON text, or null for none) that render figures are judged by. */
    public static class StatisticsStandard {
        public final String config;

        public StatisticsStandard(String config) {
            this.config = config;
        }
    }
}
