package gaming.rtc.stats;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.CommonSettings;

import app.cloud.game.client.gaming.download.Downloader;
import app.cloud.game.client.util.Action;
import rtc.InputController;

/** One running game: its session with the server and what the screen drives on it. */
public interface GamingRuntime {

    /** Asks the stream for a picture quality; done (may be null) runs once it is asked. */
    void switchQuality(String quality, @Nullable Action done);

    /** The in-game menu has been closed. */
    void onMenuClosed();

    /** The game's clip downloader, or null when it has none. */
    @Nullable
    Downloader<String> getDownloader();

    /** The request the game runs under, or null with no game. */
    @Nullable
    RuntimeRequest getRequest();

    /** The stream's stats reporter, or null with no game. */
    @Nullable
    IRtcReporter getRtcReporter();

    /** The player's settings on the server, or null with no game. */
    @Nullable
    CommonSettings getSettings();

    /** Ends the game, then runs the callback. */
    void quit(Action callback);

    /** Gives the input controller of the running game's media session, or null before it has one. */
    interface RuntimeProvider {
        InputController getController();
    }
}
