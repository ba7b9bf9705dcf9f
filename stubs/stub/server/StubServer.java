package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the cloud game's API server: a small HTTP server on a port of this machine, where
 * the app's base-URL setting (ApiUrl) points. Each path is answered by its handler in routes; for
 * now it serves the full game's apk (a file given to it) at the shipped config's apk_url, with
 * Range support, the recharge options, the help screen's questions and the user's feedback, the
 * account, trial and game settings of the in-game menu (JSON, Gson), the launch's network check (a
 * block of bytes to time and the media server's answer), and keeps the reports and frame-rate
 * choices posted to it.
 * Start: java -cp target/classes:GSON_JAR stub.server.StubServer PORT APK_FILE
 */
public final class StubServer {
    /** The shipped "mini" config's apk_url. */
    public static final String APK_PATH = "/mini/full_game.apk";
    /** The shipped "game" config's game_code. */
    public static final String GAME_CODE = "full_game";

    /** Path to handler; add a route to answer another endpoint. */
    public final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    /** The bodies posted to /report/rtc_stats (JSON arrays of stats reports) and /report/user_event, in order. */
    public final List<String> rtcStats = new CopyOnWriteArrayList<>();
    public final List<String> userEvents = new CopyOnWriteArrayList<>();
    /** The help screen's questions, in Question's JSON fields (title, content, ...), as put here. */
    public final List<Map<String, Object>> questions = new CopyOnWriteArrayList<>();
    /** Submitted feedback in FeedbacksResponse.Item's JSON fields; a reply is whatever puts "reply". */
    public final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();

    /** The account /api/v2/user_info answers and the trial /api/v2/trial_remain answers (their responses' JSON fields). */
    public final Map<String, Object> userInfo = new ConcurrentHashMap<>();
    public final Map<String, Object> trial = new ConcurrentHashMap<>();
    /** The game's settings /api/v2/common_settings answers; a POST puts its fields here. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    /**
     * The media server's answer /api/v2/media_server gives (MediaServerResponse's fields: the
     * user's latency and packet loss, the game's thresholds); a good network unless set otherwise.
     */
    public final Map<String, Object> mediaServer = new ConcurrentHashMap<>(Map.of("latency", 20, "pckLoss", 0,
            "bandwidthRequired", 10, "bandwidthRecommended", 20, "latencyRequired", 60, "latencyRecommended", 30,
            "packetLossRequired", 5, "packetLossRecommended", 2));
    /** The block of bytes /api/v2/speed_test serves, which the launch times to measure the bandwidth. */
    private static final byte[] SPEED_BLOCK = new byte[1 << 20];
    /** The bodies of the frame-rate choices posted for the game, in order. */
    public final List<String> fpsChoices = new CopyOnWriteArrayList<>();

    private static final Gson GSON = new Gson();
    /** The recharge options /pay/recharge_list lists (id, name, price each). */
    public final List<Map<String, String>> recharges = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            HttpHandler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                handler.handle(exchange);
            }
        });
        server.setExecutor(executor);
        routes.put("/report/rtc_stats", store(rtcStats));
        routes.put("/report/user_event", store(userEvents));
        routes.put("/faq/questions", exchange -> json(exchange, questions));
        // POST stores the body's feedback (pending, no reply); GET lists what was stored.
        routes.put("/faq/feedbacks", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
                long now = System.currentTimeMillis();
                item.put("feedback_id", String.valueOf(feedbacks.size() + 1));
                item.put("create_time", now);
                item.put("update_time", now);
                item.put("reply_status", "pending");
                feedbacks.add(item);
                json(exchange, item);
                return;
            }
            Map<String, Object> list = new HashMap<>();
            list.put("items", feedbacks);
            list.put("total", feedbacks.size());
            list.put("no_read_num", feedbacks.stream().filter(item -> item.containsKey("reply")).count());
            json(exchange, list);
        });
        recharges.add(Map.of("id", "time_60", "name", "60 minutes", "price", "6.00"));
        recharges.add(Map.of("id", "time_300", "name", "300 minutes", "price", "25.00"));
        routes.put("/pay/recharge_list", exchange -> json(exchange, Map.of("recharges", recharges)));
        routes.put("/api/v2/user_info", exchange -> json(exchange, userInfo));
        routes.put("/api/v2/trial_remain", exchange -> json(exchange, trial));
        routes.put("/api/v2/common_settings", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                settings.putAll(GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class));
            }
            json(exchange, settings);
        });
        routes.put("/api/v2/client_data_transparent_transmission/" + GAME_CODE, store(fpsChoices));
        routes.put("/api/v2/media_server", exchange -> json(exchange, mediaServer));
        routes.put("/api/v2/speed_test", exchange -> {
            exchange.sendResponseHeaders(200, SPEED_BLOCK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(SPEED_BLOCK);
            }
        });
    }

    /** Keeps each posted body in the list and answers 200. */
    private static HttpHandler store(List<String> bodies) {
        return exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        };
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts a server on the port (0 picks a free one) that serves the apk. */
    public static StubServer start(int port, File apk) throws IOException {
        StubServer stub = new StubServer(port);
        stub.routes.put(APK_PATH, file(apk));
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Serves the file: "Range: bytes=N-" gets the bytes from N (206), or 416 from its end on. */
    public static HttpHandler file(File file) {
        return exchange -> {
            long length = file.length();
            long from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                from = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
                if (from >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, length - from);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        };
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stub server at " + stub.baseUrl());
    }
}
