package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
 * Range support, and the recharge options at /pay/recharge_list.
 * Start: java -cp target/classes stub.server.StubServer PORT APK_FILE
 */
public final class StubServer {
    /** The shipped "mini" config's apk_url. */
    public static final String APK_PATH = "/mini/full_game.apk";

    /** Path to handler; add a route to answer another endpoint. */
    public final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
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
        recharges.add(Map.of("id", "time_60", "name", "60 minutes", "price", "6.00"));
        recharges.add(Map.of("id", "time_300", "name", "300 minutes", "price", "25.00"));
        routes.put("/pay/recharge_list", exchange -> {
            byte[] body = new Gson().toJson(Map.of("recharges", recharges)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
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
