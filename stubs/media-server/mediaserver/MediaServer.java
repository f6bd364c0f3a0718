/*
 * Stand-in for the media server that the app reads its lists and files from, which can't be had
 * here. It serves one library folder laid out as the app's URLs are:
 * <library>/<content type>/<category>/[<second category>/]<files>, and answers for whatever host a
 * request names, so the app reaches it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=<its port>).
 *
 * Run alone: java stubs/media-server/mediaserver/MediaServer.java <library folder> <port>
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MediaServer {

    private static final String COVER = "image.jpg";

    private final Path library;
    private final HttpServer server;

    private MediaServer(Path library, int port) throws IOException {
        this.library = library;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Serves the library on loopback; port 0 takes a free one. */
    public static MediaServer start(Path library, int port) throws IOException {
        return new MediaServer(library, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MediaServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A proxied request names the whole URL; only its decoded path counts, "//" as "/".
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (!path.startsWith("/data/")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = library.resolve(path.substring("/data/".length())).normalize();
        Path folder = file.getParent();
        String name = file.getFileName().toString();
        if ((name.equals("categoryScan.php") || name.equals("secondCategoryScan.php")) && Files.isDirectory(folder)) {
            sendJson(exchange, list(folder, Files::isDirectory).stream()
                    .map(dir -> quote(dir.getFileName().toString()))
                    .collect(Collectors.joining(",", "[", "]")));
        } else if (name.equals("fileScan.php") && Files.isDirectory(folder)) {
            StringBuilder json = new StringBuilder("[");
            for (Path media : list(folder, f -> Files.isRegularFile(f) && !f.getFileName().toString().equals(COVER))) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"filename\":").append(quote(media.getFileName().toString()))
                        .append(",\"size\":").append(Files.size(media)).append('}');
            }
            sendJson(exchange, json.append(']').toString());
        } else if (Files.isRegularFile(file)) {
            String type = Files.probeContentType(file);
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<Path> list(Path folder, Predicate<Path> filter) throws IOException {
        try (Stream<Path> entries = Files.list(folder)) {
            return entries.filter(filter).collect(Collectors.toList());
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
