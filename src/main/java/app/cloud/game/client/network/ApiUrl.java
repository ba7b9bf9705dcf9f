package app.cloud.game.client.network;

/**
 * Builds the URLs of the cloud game's API server on the app's one base-URL setting. The base
 * comes from the system property "cloudgame.base_url" (default: a port of this machine), and
 * tests and the start may set it; no request goes to a host named elsewhere in the code.
 */
public final class ApiUrl {
    private static volatile String baseUrl = System.getProperty("cloudgame.base_url", "http://127.0.0.1:18080");

    private ApiUrl() {
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The base URL followed by the path, formatted with the args. */
    public static String format(String path, Object... args) {
        return baseUrl + String.format(path, args);
    }
}
