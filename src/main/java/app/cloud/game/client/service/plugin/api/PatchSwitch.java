package app.cloud.game.client.service.plugin.api;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;

/**
 * The patch download's switch: the config turns it on, and it takes over from the full apk's
 * download once that apk is in place.
 */
public final class PatchSwitch {
    private PatchSwitch() {
    }

    /** Whether the "mini" config turns the patch download on (patch_enable). */
    public static boolean isEnabled() {
        return ConfigManager.instance.getBoolean("mini", "patch_enable", false);
    }

    /** Whether the patch is the download under way: the full apk's download has finished. */
    public static boolean isActive() {
        return PrefsHelper.instance.getBoolean("patch_mini_apk_ready");
    }
}
