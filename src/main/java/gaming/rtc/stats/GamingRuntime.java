package gaming.rtc.stats;

import androidx.annotation.Nullable;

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

    /** Ends the game, then runs the callback. */
    void quit(Action callback);

    /** Gives the input controller of the running game's media session, or null before it has one. */
    interface RuntimeProvider {
        InputController getController();
    }
}
