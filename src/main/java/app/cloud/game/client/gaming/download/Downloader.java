package app.cloud.game.client.gaming.download;

/** The running game's downloader; T names a download (AbstractDownloader's: a clip's URL). */
public interface Downloader<T> {
}
