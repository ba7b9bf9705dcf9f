package com.netease.android.cloudgame.gaming.net;

import androidx.annotation.Nullable;

/** The player's in-game settings kept on the server, and the running game's limits. */
public class CommonSettingResponse {
    public boolean showNetwork;
    /** The key transparency slider: 0 (opaque) to 100 (clear). */
    public int keyTransparency;
    /** The mouse speed slider: 0 to 100, 50 is normal speed. */
    public int mouseSpeed = 50;
    @Nullable
    public Game game;

    public static class Game {
        public int maxFps;
    }

    /** The on-screen keys' alpha for a transparency slider value. */
    public static float progress2Alpha(int progress) {
        return (100 - progress) / 100f;
    }

    /** The mouse speed factor: 1 at the slider's middle. */
    public float getMouseSensitivity() {
        return mouseSpeed / 50f;
    }
}
