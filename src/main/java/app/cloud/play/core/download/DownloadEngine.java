package app.cloud.play.core.download;

/**
 * A downloader of one {@link DownloadRequest} at a time; {@link HttpDownloadEngine} is the one
 * there is.
 */
public interface DownloadEngine {
}
