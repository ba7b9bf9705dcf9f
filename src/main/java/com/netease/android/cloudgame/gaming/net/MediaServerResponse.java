package com.netease.android.cloudgame.gaming.net;

/**
 * The media server's answer on the user's network: the latency (ms) and packet loss (a fraction,
 * 0.02 = 2%) it measured for the user, and the bandwidth (Mbps), latency (ms) and packet loss (%)
 * a game requires and recommends.
 */
public class MediaServerResponse {
    public int latency;
    public float pckLoss;
    public int bandwidthRequired;
    public int bandwidthRecommended;
    public int latencyRequired;
    public int latencyRecommended;
    public int packetLossRequired;
    public int packetLossRecommended;

    public int getLatencyForUser() {
        return latency;
    }

    public float getPckLossForUser() {
        return pckLoss;
    }
}
