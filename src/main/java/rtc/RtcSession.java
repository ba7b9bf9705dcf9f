package rtc;

/** The media session with the game server. */
public interface RtcSession {
}
