package rtc;

import android.content.Context;
import android.media.AudioManager;

import com.netease.android.cloudgame.application.CGApp;

/** The media session's input side: what the player sends to the game, the microphone among it. */
public class InputController implements RtcSession {

    /** Mutes or unmutes the microphone; true when the device took the new state. */
    public boolean setMute(boolean mute) {
        AudioManager audio = (AudioManager) CGApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setMicrophoneMute(mute);
        return audio.isMicrophoneMute() == mute;
    }
}
