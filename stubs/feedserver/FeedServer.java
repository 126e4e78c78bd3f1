/*
 * Stand-in for the publisher's feed server, which can't be had here: a small HTTP server on loopback that serves
 * the files of a folder at the paths the app asks for (the query string is ignored), e.g. GET
 * /publication/1?limit=0&device=android&version=... answers with the file <folder>/publication/1.
 * Usage: java feedserver.FeedServer <folder> [port]   (port 8080 by default, the app's default BaseUrl).
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FeedServer {

    private final HttpServer server;

    private FeedServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving {@code folder} on 127.0.0.1:{@code port} (0 picks a free port). */
    public static FeedServer start(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) {
            throw new IOException("not a folder: " + root);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        return new FeedServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        byte[] body;
        int status;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
            String text = new String(body, 0, Math.min(body.length, 64), StandardCharsets.UTF_8).trim();
            exchange.getResponseHeaders().set("Content-Type",
                    text.startsWith("<") ? "application/xml; charset=utf-8" : "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Last-Modified",
                    String.valueOf(Files.getLastModifiedTime(file).toMillis() / 1000));
        } else {
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        System.out.println("feed stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FeedServer <folder> [port]");
            System.exit(2);
        }
        FeedServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("feed stand-in serving " + args[0] + " on http://127.0.0.1:" + server.getPort() + "/");
    }
}
