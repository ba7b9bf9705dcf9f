package app.cloud.play.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import app.cloud.game.client.log.AppLog;
import app.cloud.play.core.gaming.network.speed.BandwidthMeter;

/**
 * Downloads one request over HTTP on a worker thread. It asks for the bytes after the offset
 * with a Range header, keeps the full length in the "content_length_file" preferences under the
 * url, asks the observer's checkLocalCache, writes the file at the offset, throttled to the
 * request's speedLimit, stops with onBlocked when the request is paused, and has the finished file
 * checked by checkApkPackage on the worker before onSuccess. The other callbacks are posted to the
 * main thread, so an observer set right after start is the one told.
 */
public class HttpDownloadEngine implements DownloadEngine {
    private static final String TAG = "HttpDownloadEngine";
    private static final int TIMEOUT_MS = 15000;

    public volatile DownloadObserver observer;

    public DownloadRequest request;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile long position;

    /** Starts the request at its offset; does nothing while a download runs. */
    public synchronized void start(DownloadRequest request) {
        if (running) {
            return;
        }
        this.request = request;
        position = request.startOffset;
        launch();
    }

    /** Clears the pause and goes on from the bytes written. */
    public synchronized void resume() {
        if (request != null) {
            request.paused = false;
            launch();
        }
    }

    /** Ends a running download with onFail(1). */
    public void stop() {
        stopped = true;
    }

    /** Drops the observer: nothing is told after this. */
    public void release() {
        observer = null;
    }

    private synchronized void launch() {
        if (running) {
            return;
        }
        running = true;
        stopped = false;
        DownloadRequest r = request;
        Thread worker = new Thread(() -> run(r), TAG);
        worker.setDaemon(true);
        worker.start();
    }

    private void run(DownloadRequest r) {
        Runnable end;
        try {
            end = download(r);
        } catch (SocketTimeoutException e) {
            end = fail(6);
        } catch (IOException e) {
            AppLog.exception(TAG, e);
            end = fail(2);
        } catch (Exception e) {
            AppLog.exception(TAG, e);
            end = fail(5);
        }
        running = false;
        if (end != null) {
            main.post(end);
        }
    }

    private Runnable tell(Consumer<DownloadObserver> call) {
        return () -> {
            DownloadObserver o = observer;
            if (o != null) {
                call.accept(o);
            }
        };
    }

    private Runnable fail(int code) {
        long progress = position;
        return tell(o -> o.onFail(code, progress));
    }

    private Runnable download(DownloadRequest r) throws Exception {
        long done = position;
        HttpURLConnection conn = (HttpURLConnection) new URL(r.url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // 416: the file already holds every byte the server has.
            if (code != 200 && code != 206 && code != 416) {
                AppLog.error(TAG, "HTTP " + code + " for " + r.url);
                return fail(2);
            }
            if (code == 200) {
                done = position = 0;
            }
            String range = conn.getHeaderField("Content-Range");
            long full = range != null ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1)) : conn.getContentLengthLong();
            if (full > 0) {
                CGApp.getAppContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE).edit().putLong(r.url, full).apply();
            }
            FutureTask<Boolean> cached = new FutureTask<>(() -> {
                DownloadObserver o = observer;
                return o != null && o.checkLocalCache(r.url, full);
            });
            main.post(cached);
            if (cached.get()) {
                return null;
            }

            File dir = new File(r.targetDir);
            dir.mkdirs();
            if (dir.getUsableSpace() < full - done) {
                return fail(3);
            }
            File file = new File(dir, r.fileName);
            if (code != 416) {
                try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = conn.getInputStream()) {
                    out.setLength(done);
                    out.seek(done);
                    byte[] buffer = new byte[8192];
                    long windowLimit = r.speedLimit;
                    long windowStart = System.nanoTime();
                    long windowBytes = 0;
                    while (true) {
                        if (stopped) {
                            return fail(1);
                        }
                        if (r.paused) {
                            long progress = done;
                            return tell(o -> o.onBlocked(progress));
                        }
                        long limit = r.speedLimit;
                        long now = System.nanoTime();
                        if (limit != windowLimit) {
                            windowLimit = limit;
                            windowStart = now;
                            windowBytes = 0;
                        }
                        if (limit > 0 && windowBytes * 1e9 / limit > now - windowStart) {
                            Thread.sleep(10);
                            continue;
                        }
                        int read = in.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        position = done;
                        windowBytes += read;
                        long progress = done;
                        main.post(tell(o -> o.onDownloadProgress(progress, full)));
                        // Measured only while no limit holds the download back.
                        if (limit <= 0 || limit == Long.MAX_VALUE) {
                            BandwidthMeter.update((long) (windowBytes * 1e9 / Math.max(1, System.nanoTime() - windowStart)));
                        }
                    }
                }
            }
            if (done < full) {
                return fail(2);
            }
            DownloadObserver o = observer;
            if (o == null || !o.checkApkPackage(file)) {
                return fail(4);
            }
            return tell(ob -> ob.onSuccess(file));
        } finally {
            conn.disconnect();
        }
    }
}
