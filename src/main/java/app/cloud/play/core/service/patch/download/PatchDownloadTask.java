package app.cloud.play.core.service.patch.download;

import android.content.Context;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.network.ApiUrl;
import app.cloud.play.core.download.DownloadObserver;
import app.cloud.play.core.download.DownloadRequest;
import app.cloud.play.core.download.HttpDownloadEngine;

/**
 * Downloads the patch that the "mini" config names (patch_url, a path on the app's server) with
 * the HTTP engine, next to the full apk. The bytes written are kept in "patch_progress"
 * (PrefsHelper), where the next start goes on from. Registered in the ServiceRegistry.
 */
public class PatchDownloadTask implements DownloadObserver {
    public final HttpDownloadEngine engine = new HttpDownloadEngine();

    private long speedLimit = Long.MAX_VALUE;

    private static String url() {
        return ApiUrl.format(ConfigManager.instance.getString("mini", "patch_url", ""));
    }

    /** The patch's full length once a download has learnt it, else 0. */
    public long getPatchSize() {
        return CGApp.getAppContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE).getLong(url(), 0L);
    }

    /** fullSpeed lifts the speed limit; otherwise the last one set holds. */
    public void start(PatchCallback callback, boolean fullSpeed) {
        if (fullSpeed) {
            speedLimit = Long.MAX_VALUE;
        }
        File dir = new File(CGApp.getAppContext().getExternalFilesDir(null), "enhance");
        DownloadRequest request = new DownloadRequest(url(), dir.getAbsolutePath(), "cg_mini_game_patch",
                PrefsHelper.instance.getLong(CGApp.getAppContext(), "patch_progress"));
        request.speedLimit = speedLimit;
        engine.start(request);
        engine.observer = this;
    }

    public void pause() {
        if (engine.request != null) {
            engine.request.paused = true;
        }
    }

    public void resume() {
        engine.resume();
    }

    public void destroy() {
        engine.stop();
        engine.release();
    }

    public void setSpeedLimit(long limit) {
        speedLimit = limit;
        if (engine.request != null) {
            engine.request.speedLimit = limit;
        }
    }

    @Override
    public boolean checkLocalCache(String url, long contentLength) {
        return false;
    }

    @Override
    public void onDownloadProgress(long downloaded, long contentLength) {
        PrefsHelper.instance.putLong("patch_progress", downloaded);
    }

    @Override
    public void onSuccess(File file) {
        PrefsHelper.instance.putLong("patch_progress", file.length());
    }

    @Override
    public void onFail(int errorCode, long progress) {
        PrefsHelper.instance.putLong("patch_progress", progress);
    }

    @Override
    public void onBlocked(long progress) {
        PrefsHelper.instance.putLong("patch_progress", progress);
    }

    /** A patch is no apk: any finished file passes. */
    @Override
    public boolean checkApkPackage(File apkFile) {
        return true;
    }
}
