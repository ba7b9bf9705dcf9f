// Stands in for org.webrtc.DataChannel of the WebRTC build the code names (not served by any
// registry; the game server at its far end is a host). send keeps each message, decoded as UTF-8,
// in sent, in the order the server would receive them.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataChannel {
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public boolean send(Buffer buffer) {
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        sent.add(new String(bytes, StandardCharsets.UTF_8));
        return true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }
}
