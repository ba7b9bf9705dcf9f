package app.cloud.play.core.download;

import java.io.File;

/**
 * Told of a download by its engine. checkApkPackage is called on the engine's worker thread, the
 * rest on the main thread.
 */
public interface DownloadObserver {

    /** Called with the full length before anything is written; true finishes from the local file. */
    boolean checkLocalCache(String url, long contentLength);

    /** Bytes of the file written so far, from its start, and the full length. */
    void onDownloadProgress(long downloaded, long contentLength);

    void onSuccess(File file);

    /**
     * 1 stopped, 2 network or server error, 3 no space, 4 the finished file failed
     * checkApkPackage, 5 unknown, 6 connection timeout; progress is the bytes written.
     */
    void onFail(int errorCode, long progress);

    /** The request was paused; progress is the bytes written. */
    void onBlocked(long progress);

    boolean checkApkPackage(File apkFile);
}
