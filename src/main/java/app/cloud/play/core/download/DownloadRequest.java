package app.cloud.play.core.download;

/**
 * One file to download: from url into targetDir/fileName, continuing at startOffset. paused and
 * speedLimit (bytes per second, Long.MAX_VALUE for none) are read while the download runs.
 */
public final class DownloadRequest {
    public final String url;
    public final String targetDir;
    public final String fileName;
    public final long startOffset;
    public volatile boolean paused;
    public volatile long speedLimit = Long.MAX_VALUE;

    public DownloadRequest(String url, String targetDir, String fileName, long startOffset) {
        this.url = url;
        this.targetDir = targetDir;
        this.fileName = fileName;
        this.startOffset = startOffset;
    }
}
