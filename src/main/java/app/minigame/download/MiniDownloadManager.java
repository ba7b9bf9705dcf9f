/*
 * Downloads a full APK into an "enhance" folder under the app's external files directory and
 * reports its state to UI listeners. MiniDownloadHandler is both the DownloadController the UI
 * drives (init, then start, pause, resume, destroy) and the DownloadObserver it registers on
 * HttpDownloadEngine (checkLocalCache, onDownloadProgress, onSuccess, onFail, onBlocked,
 * checkApkPackage). Resume state lives in the "mini_download_cache" preferences (url, byte
 * progress, file modification time, md5). It is saved about every 1% of progress and on success,
 * failure or block, and start reads it back to pick the resume offset. A ConfigManager
 * "is_download_complete" flag is cleared by start and set by onDownloadDone. When enablePatch is
 * set and PatchSwitch is active, start, pause, resume and the speed limit go to a
 * PatchDownloadTask instead of the HTTP engine.
 */
package app.minigame.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import app.cloud.play.core.gaming.network.speed.BandwidthMeter;
import app.cloud.play.core.service.patch.download.PatchDownloadTask;
import app.cloud.game.client.service.plugin.api.PatchSwitch;
import app.cloud.game.client.service.ServiceRegistry;
import app.cloud.game.client.config.PrefsHelper;
import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.log.AppLog;
import app.cloud.play.core.download.DownloadEngine;
import app.cloud.play.core.download.DownloadObserver;
import app.cloud.play.core.download.HttpDownloadEngine;
import app.cloud.play.core.download.DownloadRequest;
import app.cloud.game.client.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashSet;

import app.util.ext.ExtFunctionsKt;

/**
 * Mini apk 下载
 */
public class MiniDownloadManager {

    /**
     * Every dispatch loop in the handler skips null entries, so each non-null registered listener
     * gets each event once.
     */
    public interface DownloadListener {

        /**
         * totalSize is the handler's totalSize field (from init or checkLocalCache), not the
         * content length the engine passes in.
         */
        void onProgress(long progress, long totalSize);

        /**
         * reason is the engine error code 1 to 6 and reasonDetail is the matching localized string
         * resource.
         */
        void onFail(int reason, String reasonDetail);

        /**
         * Sent by init when the package for info.appId is not installed.
         */
        void onReady();

        /**
         * size is totalSize in patch mode and expectedSize otherwise; expectedSize is 0 until
         * checkLocalCache has run.
         */
        void onPause(long progress, long size);

        /**
         * Sent by start after the engine is started, and again by checkLocalCache when the cached
         * file already matches.
         */
        void onStart(MiniDownloadData info);

        /**
         * Sent by resume in both modes, even when patchTask or the engine is null.
         */
        void onResume();

        /**
         * Sent only from onDownloadDone, after the completion flag has been set.
         */
        void onComplete();

        /**
         * Sent by init or start instead of onReady or onStart when the package for info.appId is
         * already installed.
         */
        void onInstalled();
    }

    /**
     * init fills apkSize, totalSize and patchTask, which start and the progress callbacks then
     * read, so init is expected before start.
     */
    public interface DownloadController {

        /**
         * 下载器初始化
         */
        void init(Context context, MiniDownloadData info);

        /**
         * 开启下载
         */
        void start(Context context, MiniDownloadData info, boolean ignoreLocal, boolean allowFreeNet);

        /**
         * 本地apk是否已下载完成
         */
        boolean isDownloadComplete();

        /**
         * 获取当前下载进度
         */
        long getProgress();

        /**
         * 获取下载的apk
         */
        File getApkFile();

        /**
         * 恢复下载
         */
        void resume();

        /**
         * 销毁下载器
         */
        void destroy();

        /**
         * 暂停下载
         */
        void pause();

        /**
         * 添加监听器
         */
        @UiThread
        void addListener(DownloadListener listener);

        /**
         * 移除监听器
         */
        @UiThread
        void removeListener(DownloadListener listener);
    }

    /**
     * The engine and request are created on the first start and reused afterwards, so a later
     * start keeps the first request's URL, path and resume offset.
     */
    public final class MiniDownloadHandler implements DownloadController, DownloadObserver {

        /**
         * Set semantics: adding the same listener twice registers it once.
         */
        public final HashSet<DownloadListener> listeners = new HashSet<>(2);

        /**
         * Refilled from preferences on each start that gets past the installed check;
         * checkLocalCache compares against it.
         */
        public final DownloadCache cache = new DownloadCache();

        /**
         * Fixed name, so every download writes to the same APK path.
         */
        public final String fileName = "cg_mini_game_apk.apk";

        public final String subDir = "enhance";

        /**
         * Splits totalSize into 100 steps for the roughly 1% progress saves in onDownloadProgress.
         */
        public final int progressDivisor = 100;

        /**
         * Progress is logged once every 30 progress callbacks.
         */
        public final int logInterval = 30;

        public MiniDownloadData info;

        public DownloadEngine engine;

        public DownloadRequest request;

        /**
         * Counts progress callbacks since the last log line and goes back to 0 at logInterval.
         */
        public int progressCounter;

        /**
         * Copied from ignoreLocal; when true, start resumes from byte 0 and checkLocalCache skips
         * its shortcut.
         */
        public boolean forceDownload;

        /**
         * Last value given to setFullSpeedDownload, reused when onSuccess starts the patch task.
         */
        public boolean fullSpeed;

        /**
         * Last byte count from onDownloadProgress, reported by pause and onBlocked.
         */
        public long downloadedSize;

        /**
         * Content length from checkLocalCache, used as the size in HTTP-mode onPause events.
         */
        public long expectedSize;

        /**
         * Patch routing needs both this flag and PatchSwitch.isActive().
         */
        public boolean enablePatch;

        // 合包相关
        // 全量apk大小
        public long apkSize;
        // 总大小
        public long totalSize;
        /**
         * Fetched from ServiceRegistry in init only when enablePatch is set, otherwise left null;
         * each use checks for null first.
         */
        public PatchDownloadTask patchTask;

        // 每保存一次进度（每1%）加一
        public int patchLogCount = 1;

        /**
         * Patch mode starts off, and enablePatch must be set before init for init to fetch
         * patchTask and add the patch size to totalSize.
         */
        public MiniDownloadHandler() {
            PatchSwitch.isEnabled();
            // 合包下载默认关闭
            enablePatch = false;
        }

        @Override
        @UiThread
        public void start(Context context, MiniDownloadData info, boolean ignoreLocal, boolean allowFreeNet) {
            // Patch mode skips every step below, including the installed check and the resume
            // lookup, and only restarts patchTask with the current fullSpeed.
            if (enablePatch && PatchSwitch.isActive()) {
                AppLog.info("MiniDownloadHandler", "start downloadPatch");
                if (null != patchTask) {
                    patchTask.start(new DownloadPatchCallback(this), fullSpeed);
                }
                return;
            }

            // Null info or context makes start a no-op with no listener callbacks.
            if (null == info || null == context) {
                return;
            }
            AppLog.info("MiniDownloadHandler", "start download");

            // An installed app ends start here with onInstalled; the completion flag and the cache
            // are left untouched.
            if (NetworkUtils.isAppInstalled(context, info.appId)) {
                for (DownloadListener listener : listeners) {
                    if (null != listener) {
                        listener.onInstalled();
                    }
                }
                return;
            }

            // Kept for checkLocalCache, which runs later in the same download.
            forceDownload = ignoreLocal;
            // The file is rewritten from here on, so it is complete again only at onDownloadDone.
            ConfigManager.instance.putBoolean("mini_store", "is_download_complete", false);

            // Stored for the observer callbacks, which save info.url and info.md5 into the cache.
            this.info = info;
            File apk = buildApkFile();

            // 读取缓存信息
            DownloadCache cache = this.cache;
            // Each key falls back to an empty string or 0 when it was never saved.
            SharedPreferences sp = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
            cache.url = sp.getString("url", "");
            cache.progress = sp.getLong("progress", 0L);
            cache.lastModified = sp.getLong("last", 0L);
            cache.md5 = sp.getString("md5", "");
            
            // The engine is created once and reused on later starts.
            if (null == engine) {
                engine = new HttpDownloadEngine();
            }

            Long lastModified = this.cache.lastModified;

            // A cached time within 60 seconds of the file's own counts as valid. For example,
            // cached 1,000,000 and file 1,045,000 differ by 45,000 ms and pass.
            boolean validTime = (null != lastModified && lastModified.longValue() == apk.lastModified()) ||
                    (lastModified != null && Math.abs(lastModified - apk.lastModified()) < 60000);

            // The resume offset is the cached progress only when not forced, the URL matches, the
            // file exists as a regular file and the time check passed; otherwise the download
            // restarts at 0.
            Long progress = (!forceDownload && TextUtils.equals(this.cache.url, info.url) &&
                    apk.exists() && apk.isFile() && validTime) ? this.cache.progress : 0L;

            lastModified = this.cache.lastModified;
            // Logged whenever the times differ at all, even inside the 60 second window that still
            // allows a resume.
            if (null == lastModified || lastModified.longValue() != apk.lastModified()) {
                AppLog.warn("MiniDownloadHandler", "mCache.mLastModified: " + this.cache.lastModified + ", apk.lastModified(): " + apk.lastModified());
            }

            // The offset computed above reaches the engine only when the request is built here,
            // which happens on the first start alone.
            if (null == request) {
                String url = info.url;
                String targetPath = getDownloadDir();
                String fileName = this.fileName;
                request = new DownloadRequest(url, targetPath, fileName, progress);
            }

            DownloadEngine downloadEngine = engine;
            if (null != downloadEngine) {
                // The speed limit goes onto the request before the engine starts it.
                setFullSpeedDownload(allowFreeNet);

                ((HttpDownloadEngine) downloadEngine).start(request);

                downloadEngine = engine;

                ((HttpDownloadEngine) downloadEngine).observer = this;
            }

            // Listeners get onStart for every start that gets past the installed check.
            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onStart(info);
                }
            }
        }

        /**
         * 本地缓存与当前下载一致时直接完成
         */
        @Override
        public boolean checkLocalCache(String url, long contentLength) {
            // Kept as the size that pause and onBlocked report, and as the total that progress
            // reports (init knows no size before the first download).
            expectedSize = contentLength;
            totalSize = contentLength;

            // The shortcut is tried only when the caller did not force a fresh download.
            if (!forceDownload) {
                DownloadCache cache = this.cache;
                File file = buildApkFile();
                boolean matched = false;

                String str = cache.url;
                // A hit needs a non-empty cached URL equal to the engine's URL, cached progress
                // equal to the full content length, and an exact file-time match with no 60 second
                // window. For example, cached progress 52,428,800 with contentLength 52,428,800
                // and the same file time is a hit.
                if (!(str == null || str.length() == 0) && TextUtils.equals(cache.url, url) && cache.progress != null && cache.progress == contentLength && cache.lastModified != null && cache.lastModified == file.lastModified()) {
                    matched = true;
                }

                // A hit sends onStart again, then onComplete through onDownloadDone, and returns
                // true; every other path returns false.
                if (matched) {
                    for (DownloadListener listener : listeners) {
                        MiniDownloadData info = this.info;
                        if (null != info) {
                            if (null != listener) {
                                listener.onStart(info);
                            }
                        }
                    }
                    onDownloadDone();
                    return true;
                }
            }

            return false;
        }

        /**
         * Reads the full APK size saved under the download URL in "content_length_file" and sets
         * totalSize from it, adding PatchDownloadTask.getPatchSize() in patch mode. For example,
         * apkSize 80,000,000 with patchSize 5,000,000 gives totalSize 85,000,000. It then reports
         * onInstalled or onReady and starts no download.
         */
        @Override
        public void init(Context context, MiniDownloadData info) {
            if (null == info || null == context) {
                return;
            }

            String str = info.url;
            SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE);

            // 初始化merge文件大小
            apkSize = sharedPreferences.getLong(str, 0L);
            // 初始化patch文件大小
            long patchSize = 0;
            // In patch mode a known apkSize is saved to patch_game_apk_size, and a zero one is
            // replaced by that saved value.
            if (enablePatch) {
                long size = apkSize;
                if (size > 0L) {
                    PrefsHelper.instance.putLong("patch_game_apk_size", size);
                } else {
                    long savedSize = PrefsHelper.instance.getLong(CGApp.getAppContext(), "patch_game_apk_size");
                    apkSize = savedSize;
                }
                PatchDownloadTask patchDownloadTask = ServiceRegistry.get(PatchDownloadTask.class);
                patchSize = patchDownloadTask.getPatchSize();

                totalSize = patchSize + apkSize;
            } else {
                totalSize = apkSize;
            }

            StringBuilder message = new StringBuilder()
                    .append("init, enablePatch: ")
                    .append(enablePatch)
                    .append(", patchSize: ")
                    .append(patchSize)
                    .append(", apkSize: ")
                    .append(apkSize)
                    .append(", totalSize: ")
                    .append(totalSize);
            AppLog.info("MiniDownloadHandler", message.toString());

            // patchTask stays null outside patch mode; start, pause, resume and destroy check for
            // that.
            if (enablePatch) {
                patchTask = ServiceRegistry.get(PatchDownloadTask.class);
            }

            if (NetworkUtils.isAppInstalled(context, info.appId)) {
                for (DownloadListener listener : listeners) {
                    if (null != listener) {
                        listener.onInstalled();
                    }
                }
            } else {
                for (DownloadListener listener : listeners) {
                    if (null != listener) {
                        listener.onReady();
                    }
                }
            }
        }

        /**
         * Reads the persisted progress, not downloadedSize, so while downloading it can trail by
         * up to about 1% and reads 0 before the first save.
         */
        @Override
        public long getProgress() {
            SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
            return sharedPreferences.getLong("progress", 0L);
        }

        @Override
        public File getApkFile() {
            return buildApkFile();
        }

        /**
         * Patch mode reports totalSize as the size; HTTP mode reports expectedSize, which is 0
         * until checkLocalCache has run.
         */
        @Override
        public void pause() {
            if (enablePatch && PatchSwitch.isActive()) {
                AppLog.info("MiniDownloadHandler", "pause patch");
                if (patchTask != null) {
                    patchTask.pause();
                }
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        listener.onPause(downloadedSize, totalSize);
                    }
                }
            } else {
                AppLog.info("MiniDownloadHandler", "pause");
                DownloadEngine downloadEngine = engine;
                if (null != downloadEngine) {
                    DownloadRequest downloadRequest = ((HttpDownloadEngine) downloadEngine).request;
                    if (null != downloadRequest) {
                        // Pausing only sets the paused flag on the engine's current request; the
                        // engine itself is not stopped or released.
                        downloadRequest.paused = true;
                    }
                }

                for (DownloadListener listener : listeners) {
                    if (null != listener) {
                        listener.onPause(downloadedSize, expectedSize);
                    }
                }
            }
        }

        /**
         * Listeners get onResume in both modes, even when patchTask or the engine is null.
         */
        @Override
        public void resume() {
            if (enablePatch && PatchSwitch.isActive()) {
                AppLog.info("MiniDownloadHandler", "resume patch");
                if (patchTask != null) {
                    patchTask.resume();
                }
            } else {
                AppLog.info("MiniDownloadHandler", "resume");
                DownloadEngine downloadEngine = engine;
                if (null != downloadEngine) {
                    ((HttpDownloadEngine) downloadEngine).resume();
                }
            }
            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onResume();
                }
            }
        }

        /**
         * Listeners receive totalSize (from init, then from checkLocalCache), not the contentLength
         * the engine passes in.
         */
        @Override
        public void onDownloadProgress(long downloaded, long contentLength) {
            // The log counter goes back to 0 after each log line, giving one line per 30
            // callbacks.
            ++progressCounter;
            if (progressCounter == logInterval) {
                StringBuilder message = new StringBuilder()
                        .append("download full apk onProgress, ")
                        .append(downloaded)
                        .append(", ")
                        .append(totalSize);

                AppLog.info("MiniDownloadHandler", message.toString());

                progressCounter = 0;
            }

            // Kept for the onPause sizes that pause and onBlocked report.
            downloadedSize = downloaded;
            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onProgress(downloaded, totalSize);
                }
            }

            // 进度每增加1%保存一次
            long totalProgress = totalSize;
            // A save happens once downloaded passes the next 1% mark. With totalSize 10,000,000
            // the step is 100,000, so the first save needs more than 100,000 bytes; patchLogCount
            // then becomes 2 and the mark moves to 200,000. A callback that jumps several marks
            // still moves the mark one step. With totalSize 0 nothing is saved, because
            // notComplete is false for any non-negative downloaded.
            boolean hasProgress = downloaded > totalProgress / progressDivisor * patchLogCount;
            // The finished state is saved by onSuccess instead, using the file length.
            boolean notComplete = downloaded < totalProgress;

            if (hasProgress && notComplete) {
                MiniDownloadData info = this.info;
                if (null != info) {
                    String str = info.url;
                    // The file's current modification time is saved so that start and
                    // checkLocalCache can compare it with the file on disk later.
                    long lastModified = buildApkFile().lastModified();
                    MiniDownloadData currentInfo = this.info;

                    String md5 = currentInfo.md5;
                    SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("url", str);
                    edit.putLong("progress", downloaded);
                    edit.putLong("last", lastModified);
                    edit.putString("md5", md5);
                    edit.apply();
                }

                patchLogCount++;
            }
        }

        /**
         * Saves the finished file's length as progress, with its modification time and the
         * expected md5, which lets checkLocalCache later treat the same URL as complete. HTTP-only
         * mode then finishes with onDownloadDone. Patch mode instead marks patch_mini_apk_ready
         * and starts patchTask with the saved fullSpeed, so the completion flag is not set here.
         */
        @Override
        public void onSuccess(File file) {
            AppLog.info("MiniDownloadHandler", "onSuccess");

            MiniDownloadData info = this.info;
            if (null != info) {
                String str = info.url;
                long length = file.length();
                long lastModified = file.lastModified();
                MiniDownloadData currentInfo = this.info;

                String md5 = currentInfo.md5;
                SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("url", str);
                edit.putLong("progress", length);
                edit.putLong("last", lastModified);
                edit.putString("md5", md5);
                edit.apply();
            }

            if (enablePatch) {
                Context context = CGApp.getAppContext();
                // PrefsHelper.prefs is created here and stored back if nothing has set it yet.
                SharedPreferences preferences = PrefsHelper.prefs;
                if (preferences == null) {
                    preferences = context.getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE);
                    PrefsHelper.prefs = preferences;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("patch_mini_apk_ready", true);
                editor.apply();

                boolean useFullSpeed = fullSpeed;

                AppLog.info("MiniDownloadHandler", "start downloadPatch");
                if (null != patchTask) {
                    patchTask.start(new DownloadPatchCallback(this), useFullSpeed);
                }
            } else {
                onDownloadDone();
            }
        }

        /**
         * Saves the partial progress with an empty md5, maps the engine error code to a string
         * resource and sends the code and text to listeners.
         */
        @Override
        public void onFail(int errorCode, long progress) {
            AppLog.error("MiniDownloadHandler", "onFail, " + errorCode + ", " + progress);

            MiniDownloadData info = this.info;
            if (null != info) {
                String str = info.url;
                // The modification time is read after the partial write, so the next start's 60
                // second check compares against this same file state.
                long lastModified = buildApkFile().lastModified();

                SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("url", str);
                edit.putLong("progress", progress);
                edit.putLong("last", lastModified);
                edit.putString("md5", "");
                edit.apply();
            }

            int reason;
            // A code outside 1 to 6 throws IllegalArgumentException after the progress is already
            // saved, and then no listener hears of the failure.
            switch (errorCode) {
                case 1:
                    reason = R.string.enhance_upgrade_err_user_cancel;
                    break;
                case 2:
                    reason = R.string.enhance_upgrade_err_net_error;
                    break;
                case 3:
                    reason = R.string.enhance_upgrade_err_no_space;
                    break;
                case 4:
                    reason = R.string.enhance_upgrade_err_check_error;
                    break;
                case 5:
                    reason = R.string.enhance_upgrade_err_unknow_error;
                    break;
                case 6:
                    reason = R.string.enhance_upgrade_connection_timeout;
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }

            String reasonDetail = getStringRes(reason);
            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onFail(errorCode, reasonDetail);
                }
            }

        }

        /**
         * Saves progress the same way as onFail, but listeners get onPause with downloadedSize and
         * expectedSize instead of the progress passed in.
         */
        @Override
        public void onBlocked(long progress) {
            MiniDownloadData info = this.info;
            if (null != info) {
                String str = info.url;
                long lastModified = buildApkFile().lastModified();

                SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("mini_download_cache", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("url", str);
                edit.putLong("progress", progress);
                edit.putLong("last", lastModified);
                edit.putString("md5", "");
                edit.apply();
            }

            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onPause(downloadedSize, expectedSize);
                }
            }
        }

        /**
         * The set is an unsynchronized HashSet, so add and remove belong on the UI thread, as the
         * interface marks them.
         */
        @Override
        public void removeListener(DownloadListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void addListener(DownloadListener listener) {
            listeners.add(listener);
        }

        /**
         * Needs both the file and the flag. start clears the flag, so a running or interrupted
         * download reads as incomplete even when the file exists.
         */
        @Override
        public boolean isDownloadComplete() {
            File apk = buildApkFile();
            boolean validFile = apk.exists() && apk.isFile();
            return validFile && ConfigManager.instance.getBoolean("mini_store", "is_download_complete", false);
        }

        /**
         * Stops and releases the engine and destroys patchTask; the saved resume state in
         * preferences stays in place.
         */
        @Override
        public void destroy() {
            AppLog.info("MiniDownloadHandler", "destroy");
            DownloadEngine downloadEngine = engine;
            if (null != downloadEngine) {
                ((HttpDownloadEngine) downloadEngine).stop();
            }

            downloadEngine = engine;
            if (null != downloadEngine) {
                ((HttpDownloadEngine) downloadEngine).release();
            }

            if (null != patchTask) {
                patchTask.destroy();
            }
        }

        /**
         * isClose true lifts the limit to Long.MAX_VALUE. false caps it at download_bandwidth_rate
         * percent (default 80) of BandwidthMeter.getBandwidth(), so a bandwidth of 10,000,000 at
         * 80 gives 8,000,000. The cap goes to patchTask in patch mode and to the current request
         * otherwise, and nothing happens when that target is null.
         */
        public final void setFullSpeedDownload(boolean isClose) {
            fullSpeed = isClose;
            int percent = ConfigManager.instance.getInt("mini", "download_bandwidth_rate", 80);
            // Dividing by 100.0 keeps the fraction, so 80 becomes 0.8 rather than 0.
            double rate = percent / 100.0;
            long limit = (long) (BandwidthMeter.getBandwidth() * rate);
            if (enablePatch && PatchSwitch.isActive()) {
                AppLog.info("MiniDownloadHandler", "setFullSpeedDownload, set patch speed, " + isClose + ", " + limit);
                if (patchTask != null) {
                    patchTask.setSpeedLimit(isClose ? Long.MAX_VALUE : limit);
                }
            } else {
                if (isClose) {
                    AppLog.info("MiniDownloadHandler", "setFullSpeedDownload, full speed download");
                    if (request != null) {
                        request.speedLimit = Long.MAX_VALUE;
                    }
                } else {
                    AppLog.info("MiniDownloadHandler", "setFullSpeedDownload, rate:" + rate + " limit:" + limit);
                    if (request != null) {
                        request.speedLimit = limit;
                    }
                }
            }
        }

        public final String getStringRes(int resId) {
            return CGApp.getAppContext().getString(resId);
        }

        /**
         * The path is rebuilt on every call from the current external files directory.
         */
        public final File buildApkFile() {
            return new File(getDownloadDir(), fileName);
        }

        public final String getDownloadDir() {
            StringBuilder sb = new StringBuilder();
            File externalFilesDir = CGApp.getAppContext().getExternalFilesDir(null);
            return sb.append((externalFilesDir != null) ? externalFilesDir.getAbsolutePath() : null).append(File.separator).append(subDir).toString();
        }

        /**
         * Streams the file in 8 KB chunks and returns the digest as lowercase hex, two characters
         * per byte; any open, read or digest error is logged and gives null.
         */
        private String fileMd5(File file) {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte is split into its high and low nibble so leading zeros stay, for
                    // example 0x0A becomes "0a".
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (Exception ex) {
                AppLog.exception("MiniDownloadHandler", ex);
                return null;
            }
        }

        /**
         * The flag is set before the listeners are notified, so a listener that calls
         * isDownloadComplete inside onComplete sees true when the file exists.
         */
        public final void onDownloadDone() {
            AppLog.info("MiniDownloadHandler", "handleDownloadDone");
            ConfigManager.instance.putBoolean("mini_store", "is_download_complete", true);
            for (DownloadListener listener : listeners) {
                if (null != listener) {
                    listener.onComplete();
                }
            }
        }

        /**
         * The APK must parse as a package archive and must match info.md5 when one is given; the
         * return value is the check of its package name against info.appId. Version code and name
         * are compared with the running app's merge_version_code and merge_version_name meta-data.
         * A mismatch there, a package name mismatch or a meta-data error only sets
         * va_2_install_failed and does not change the result.
         */
        @WorkerThread
        @Override
        public boolean checkApkPackage(File apkFile) {
            String absolutePath = apkFile.getAbsolutePath();
            // An empty path, a missing file or a parse exception all leave packageArchiveInfo
            // null, which returns false.
            boolean isEmpty = absolutePath == null || absolutePath.length() == 0;

            PackageInfo packageArchiveInfo;
            if (!isEmpty) {
                File apk = new File(absolutePath);
                if (apk.exists() && apk.isFile()) {
                    try {
                        PackageManager packageManager = CGApp.getAppContext().getPackageManager();
                        packageArchiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                    } catch (Exception ex) {
                        AppLog.exception("AppUtils", ex);
                        packageArchiveInfo = null;
                    }
                } else {
                    packageArchiveInfo = null;
                }
            } else {
                packageArchiveInfo = null;
            }

            if (packageArchiveInfo == null) {
                AppLog.error("MiniDownloadHandler", "onCheck, packageInfo == null");
                return false;
            }

            MiniDownloadData expectedInfo = this.info;
            String expectedMd5 = expectedInfo != null ? expectedInfo.md5 : null;
            // A missing or blank expected md5 skips the hash check. The expected value is trimmed
            // and compared without case, and a null actual hash never matches.
            if (expectedMd5 != null && expectedMd5.trim().length() > 0) {
                String actualMd5 = fileMd5(apkFile);
                if (!expectedMd5.trim().equalsIgnoreCase(actualMd5)) {
                    AppLog.error("MiniDownloadHandler", "onCheck, md5 mismatch, expected: " + expectedMd5 + ", actual: " + actualMd5);
                    return false;
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("package name: ")
                    .append(packageArchiveInfo.packageName)
                    .append(", mInfo?.appid: ");

            MiniDownloadData info = this.info;
            sb.append(info != null ? info.appId : null);
            AppLog.info("MiniDownloadHandler", sb.toString());

            try {
                PackageManager pm = CGApp.getAppContext().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(CGApp.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the app declares no meta-data, which ends in the catch
                // below; a missing key reads as 0.
                int mergeVersionCode = ai.metaData.getInt("merge_version_code");
                String mergeVersionName = ai.metaData.getString("merge_version_name");
                if (mergeVersionName == null) {
                    mergeVersionName = "";
                }
                
                boolean versionFlag = false;
                // Before API 28 the int versionCode is used; from API 28 getLongVersionCode is
                // cast to int, which keeps only its low 32 bits.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    AppLog.info("MiniDownloadHandler", "onCheck versionCode " + packageArchiveInfo.versionCode);

                    versionFlag = mergeVersionCode == packageArchiveInfo.versionCode;
                } else {
                    AppLog.info("MiniDownloadHandler", "onCheck longVersionCode " + (int) packageArchiveInfo.getLongVersionCode());
                    
                    versionFlag = mergeVersionCode == (int) packageArchiveInfo.getLongVersionCode();
                }

                String str = packageArchiveInfo.versionName;
                StringBuilder message = new StringBuilder()
                        .append("onCheck, ")
                        .append(mergeVersionCode)
                        .append(", ")
                        .append(versionFlag)
                        .append(", ")
                        .append(mergeVersionName)
                        .append(", ")
                        .append(str)
                        .append(", ");
                MiniDownloadData miniDownloadData = this.info;
                message.append(null != miniDownloadData ? miniDownloadData.appId : null)
                .append(", ")
                .append(packageArchiveInfo.packageName);

                AppLog.info("MiniDownloadHandler", message.toString());
                // The failure flag is set when either version check fails, or when both versions
                // match but the package name differs from appId.
                if (!versionFlag || !ExtFunctionsKt.equalsNonEmpty(mergeVersionName, str)) {
                    AppLog.info("MiniDownloadHandler", "disableMergeInstall");
                    AppLog.info("VAUtil", "disableMergeInstall");
                    PrefsHelper.instance.putBoolean("va_2_install_failed", true);
                } else {
                    miniDownloadData = this.info;
                    if (!ExtFunctionsKt.equalsNonEmpty(null != miniDownloadData ? miniDownloadData.appId : null, packageArchiveInfo.packageName)) {
                        AppLog.info("MiniDownloadHandler", "disableMergeInstall");
                        AppLog.info("VAUtil", "disableMergeInstall");
                        PrefsHelper.instance.putBoolean("va_2_install_failed", true);
                    }
                }

                miniDownloadData = this.info;
                // Only the package name decides the result, so a version mismatch still returns
                // true when the package matches.
                return ExtFunctionsKt.equalsNonEmpty(null != miniDownloadData ? miniDownloadData.appId : null, packageArchiveInfo.packageName);

            } catch (Exception ex) {
                // A meta-data error sets the failure flag and falls back to the same package name
                // check.
                AppLog.exceptionWithMessage("MiniDownloadHandler", ex, "read mergeVersion with exception");
                AppLog.info("VAUtil", "disableMergeInstall");
                PrefsHelper.instance.putBoolean("va_2_install_failed", true);

                String str = null;
                MiniDownloadData miniDownloadData = this.info;
                if (null != miniDownloadData) {
                    str = miniDownloadData.appId;
                }
                return ExtFunctionsKt.equalsNonEmpty(str, packageArchiveInfo.packageName);
            }

        }
    }

    /**
     * In-memory copy of the mini_download_cache entries that start fills from getLong and
     * getString, so after that read the fields hold values or their defaults rather than null.
     */
    public static final class DownloadCache {
        // 是这个task的url，用来判断是不是新的下载任务
        public String url;
        // 上次下载的进度
        public Long progress;
        // 上次下载的最后修改时间
        public Long lastModified;
        // 期望md5
        public String md5;
    }
}
