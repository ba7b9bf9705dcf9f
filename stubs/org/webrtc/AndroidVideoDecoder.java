// Stands in for org.webrtc.AndroidVideoDecoder of the WebRTC build the code names (not served by
// any registry; its decoder is the host's media stream). Only its static A is used: the name of
// the codec that the running video decoder uses, set by that decoder, null while none runs.
package org.webrtc;

public class AndroidVideoDecoder {
    public static volatile String A;
}
