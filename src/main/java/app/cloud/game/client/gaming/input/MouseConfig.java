package app.cloud.game.client.gaming.input;

/** How the game's mouse moves: the factor applied to a drag (1 = as dragged). */
public final class MouseConfig {
    public static float sensitivity = 1f;

    private MouseConfig() {
    }
}
