package app.cloud.game.client.service.plugin.api;

/** The signed-in user. */
public interface IAccountService {
    String getUserId();
}
