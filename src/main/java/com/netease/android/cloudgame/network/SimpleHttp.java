/*
 * Runs HTTP requests that answer in JSON. send hands a JsonRequest to a shared thread pool, which
 * POSTs the request's body or GETs when there is none, then reads the reply and parses it with
 * Gson into the type argument of the request's subclass. Each outcome is posted to the main thread
 * through INSTANCE's handler, so callbacks may touch views: the parsed result, or a failure from
 * an exception, a non-2xx code or unparsable JSON.
 */
package com.netease.android.cloudgame.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: a JsonRequest runs on a worker thread (POST with its JSON body, GET
 * without one), and its onSuccess, with the body parsed by Gson into the request's response type,
 * or onFailure runs on the main thread.
 */
public final class SimpleHttp {
    public static final SimpleHttp INSTANCE = new SimpleHttp();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A cached pool starts threads as needed, so several sends can run at once and their callbacks
     * may arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private SimpleHttp() {
    }

    /** Gets a request's response when it succeeds. */
    public interface Callback<T> {
        void onSuccess(T response);
    }

    /** Gets a request's failure: its code and message. */
    public interface Listener {
        void onFailure(int code, String msg);
    }

    /** The base of every response body. */
    public static class Response {
    }

    /** A request whose response body is JSON; subclass it to name the response type. */
    public static class JsonRequest<T> {
        public final String url;
        public String body;
        public Callback<T> onSuccess;
        public Listener onFailure;

        public JsonRequest(String url) {
            this.url = url;
        }

        /**
         * Reads the type argument of the runtime class's direct superclass, so only a subclass
         * such as object : JsonRequest<RechargeList>(url) {} yields RechargeList; a plain
         * JsonRequest, or a subclass of a subclass, gives Response.class.
         */
        private Type responseType() {
            Type type = getClass().getGenericSuperclass();
            return type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Response.class;
        }

        public static <T> void send(JsonRequest<T> request) {
            EXECUTOR.execute(() -> {
                // Declared outside the try so the posted lambdas can capture them; the catch
                // returns, so past it both are assigned exactly once.
                int code;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    // Any non-null body, even an empty one, makes this a POST; with no body the
                    // connection keeps its default GET.
                    if (request.body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(request.body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    // Codes of 400 and up carry their text on the error stream, which can be null,
                    // hence the empty-text case below.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (Exception e) {
                    // Anything thrown before a reply is read, such as a bad URL or no connection,
                    // reports code -1 with the exception's text.
                    INSTANCE.mainHandler.post(() -> fail(request, -1, e.toString()));
                    return;
                }
                // Any code outside 200–299 fails with that code and the raw body text; for
                // example, 404 gives fail(404, body), and a 3xx reply fails too.
                if (code / 100 != 2) {
                    INSTANCE.mainHandler.post(() -> fail(request, code, text));
                    return;
                }
                T response;
                try {
                    // An empty 2xx body parses as {}, so the callback gets an object with every
                    // field at its default instead of a failure.
                    response = GSON.fromJson(text.isEmpty() ? "{}" : text, request.responseType());
                } catch (RuntimeException e) {
                    // Malformed JSON fails with the 2xx code that carried it and the parser's
                    // message.
                    INSTANCE.mainHandler.post(() -> fail(request, code, e.toString()));
                    return;
                }
                INSTANCE.mainHandler.post(() -> {
                    if (request.onSuccess != null) request.onSuccess.onSuccess(response);
                });
            });
        }

        /**
         * Runs on the main thread; with no onFailure set, the failure goes unreported.
         */
        private static void fail(JsonRequest<?> request, int code, String msg) {
            if (request.onFailure != null) request.onFailure.onFailure(code, msg);
        }

        private static String read(InputStream in) throws java.io.IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        }
    }
}
