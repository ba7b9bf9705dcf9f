package app.cloud.game.client.service.plugin.api;

/** The full game has been installed on the device. */
public final class VaInstallEvent {
}
