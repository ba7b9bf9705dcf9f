package gaming.rtc.stats;

import rtc.InputController;

/** One running game: its session with the server and what the screen drives on it. */
public interface GamingRuntime {

    /** Gives the input controller of the running game's media session, or null before it has one. */
    interface RuntimeProvider {
        InputController getController();
    }
}
