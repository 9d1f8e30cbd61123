/*
 * Stand-in for the app's API server, which can't be had here. It answers from its data folder:
 * posts.tsv (link, user name, caption, thumbnail file, video file per line), the files it names,
 * update.json and privacy.html; it counts install reports by their key and accepts those with its own.
 * Run from the project's root: java stubs/server/apiserver/ApiServer.java [data folder]
 * It listens on the port of API_SERVER_URL (default http://localhost:8080); its key is API_KEY.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves HTTP on localhost from a data folder: each request's query and body fields are decoded
 * into one map, with body values winning on duplicate names. The path picks the reply: a JSON post
 * looked up by its link in posts.tsv, a fixed file from the folder, or an install count whose
 * reply status is true only when the sent key equals this server's. Other paths under /files/ get
 * the named file if it exists, else 404, and a thrown exception becomes a 500.
 */
public class ApiServer {
    /** Install reports received, by key. */
    public final Map<String, Integer> installs = new ConcurrentHashMap<>();
    private final Path data;
    private final String key;
    private HttpServer server;

    public ApiServer(Path data, String key) {
        this.data = data;
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        String key = System.getenv("API_KEY");
        new ApiServer(Path.of(args.length > 0 ? args[0] : "stubs/server/data"), key == null ? "" : key).start(port());
        System.out.println("API server stand-in listening on port " + port());
    }

    /** The port of API_SERVER_URL, the setting that the native-lib stand-in reads too. */
    public static int port() {
        String url = System.getenv("API_SERVER_URL");
        int port = URI.create(url == null || url.isEmpty() ? "http://localhost:8080" : url).getPort();
        return port == -1 ? 80 : port;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        switch (path) {
            case "/post":
                send(exchange, 200, "application/json", lookUp(params.get("link"), files).getBytes(UTF_8));
                return;
            case "/update":
                send(exchange, 200, "application/json", Files.readAllBytes(data.resolve("update.json")));
                return;
            case "/count":
                String reportKey = params.getOrDefault("oklol", "");
                installs.merge(reportKey, 1, Integer::sum);
                send(exchange, 200, "application/json", ("{\"status\":" + key.equals(reportKey) + "}").getBytes(UTF_8));
                return;
            case "/privacy":
                send(exchange, 200, "text/html", Files.readAllBytes(data.resolve("privacy.html")));
                return;
        }
        Path file = data.resolve(Path.of(path).getFileName().toString());
        if (path.startsWith("/files/") && Files.isRegularFile(file))
            send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    private String lookUp(String link, String files) throws IOException {
        for (String line : Files.readAllLines(data.resolve("posts.tsv"), UTF_8)) {
            String[] post = line.split("\t");
            if (post.length == 5 && post[0].equals(link))
                return "{\"status\":true,\"user_name_id\":" + quote(post[1]) + ",\"caption\":" + quote(post[2])
                        + ",\"thumbnail\":" + quote(files + post[3]) + ",\"video\":" + quote(files + post[4]) + "}";
        }
        return "{\"status\":false}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
