package com.netease.android.cloudgame.gaming.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cloud.game.client.config.ConfigManager;
import app.cloud.game.client.gaming.download.Downloader;
import app.cloud.game.client.log.AppLog;
import app.minigame.download.VideoData;
import app.util.ext.ExtFunctionsKt;

/**
 * The runtime's clip downloader: fetches a VideoData clip on a worker thread into the gallery
 * folder (Movies; the media scanner then adds it to the gallery) when the clip asks for it, else
 * into the app's cache. Until it is saved the clip stays in the config as the unfinished one
 * ("mini_store" / "lite_video_unfinished"), which the menu resumes at the next start; a part
 * already fetched is resumed from its end. A clip with isTip shows a toast once saved.
 */
public class AbstractDownloader implements Downloader<String> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void download(Context context, VideoData data) {
        Context app = context.getApplicationContext();
        ConfigManager.instance.putString("mini_store", "lite_video_unfinished", new Gson().toJson(data));
        EXECUTOR.execute(() -> {
            File dir = data.saveGallery
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) : app.getCacheDir();
            File file = new File(dir, Uri.parse(data.url).getLastPathSegment());
            File part = new File(dir, file.getName() + ".part");
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(data.url).openConnection();
                if (part.length() > 0) {
                    connection.setRequestProperty("Range", "bytes=" + part.length() + "-");
                }
                boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part);
                }
            } catch (IOException e) {
                AppLog.e("AbstractDownloader", "clip download failed: " + e);
                return;
            }
            ConfigManager.instance.putString("mini_store", "lite_video_unfinished", "");
            if (data.saveGallery) {
                MediaScannerConnection.scanFile(app, new String[]{file.getPath()}, null, null);
            }
            if (data.isTip) {
                CGApp.getMainHandler().post(() -> ExtFunctionsKt.showToast(app.getString(R.string.gaming_video_saved)));
            }
        });
    }
}
