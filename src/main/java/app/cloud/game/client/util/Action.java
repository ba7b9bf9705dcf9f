package app.cloud.game.client.util;

/** A callback without arguments. */
public interface Action {
    void call();
}
