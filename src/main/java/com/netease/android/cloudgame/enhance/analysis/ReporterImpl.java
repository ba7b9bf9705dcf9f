package com.netease.android.cloudgame.enhance.analysis;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.cloud.game.client.log.AppLog;
import app.cloud.game.client.network.ApiUrl;

/**
 * The app's analytics: each user event goes as JSON to the server's report endpoint, posted from
 * the reporter's own worker thread (handler), in order.
 */
public final class ReporterImpl {
    public final Handler handler;

    public ReporterImpl() {
        HandlerThread thread = new HandlerThread("reporter");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void reportUserAction(String event) {
        reportUserWithExtra(event, null);
    }

    public void reportUserWithExtra(String event, @Nullable Map<String, Object> extra) {
        JSONObject json = new JSONObject(extra == null ? new HashMap<>() : extra);
        try {
            json.put("event", event);
        } catch (Exception ignored) {
        }
        String body = json.toString();
        handler.post(() -> post(ApiUrl.format("/report/user_event"), body));
    }

    /** Posts the JSON body to the url; a failure is logged and not retried. True when the server took it. */
    public boolean post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2;
        } catch (Exception e) {
            AppLog.warn("ReporterImpl", "report failed", e);
            return false;
        }
    }
}
