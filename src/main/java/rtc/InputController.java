package rtc;

import android.content.Context;
import android.media.AudioManager;

import com.netease.android.cloudgame.application.CGApp;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The media session's input side: what the player sends to the game, the microphone among it. */
public class InputController implements RtcSession {
    /** The session's stats thread: stats requests run here, one at a time. */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The connection to the game server, and the channel that carries the input to it. */
    public final PeerConnection peerConnection = new PeerConnection();
    public final DataChannel inputChannel = new DataChannel();

    /** Mutes or unmutes the microphone; true when the device took the new state. */
    public boolean setMute(boolean mute) {
        AudioManager audio = (AudioManager) CGApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setMicrophoneMute(mute);
        return audio.isMicrophoneMute() == mute;
    }

    /** Hands the connection's current stats reports to the observer. */
    public void getStats(StatsObserver observer) {
        peerConnection.getStats(observer);
    }

    /** Asks the game's machine to switch its screen to the size received, "width:height". */
    public void applyVideoChange(String size) {
        byte[] message = ("video_change:" + size).getBytes(StandardCharsets.UTF_8);
        inputChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(message), false));
    }
}
