package gaming.netstats;

/** The network and video figures of one stats sample; -1 where a figure was missing. */
public class NetStats {
    public boolean parsed = false;
    public long timestamp;
    public long rtt = -1;
    public int fpsReceived;
    public int fpsDecoded;
    public int fpsOutput;
    public long bytesReceived;
    public long packetsLost;
    public long packetsReceived;
    public long nacksSent;
    public String decoderName = "";
    public String codecName = "";
    public String frameWidth = "";
    public String frameHeight = "";
    public int currentDelayMs;
    public int decodeMs;
    public int jitterBufferMs;
    /** Percent of packets lost since the previous sample. */
    public long packetLossRate;
    /** Megabits per second received since the previous sample. */
    public double bitrate;
}
