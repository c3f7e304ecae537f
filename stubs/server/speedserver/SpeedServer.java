package speedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * STAND-IN: a local replacement for the speed test's outside hosts (k.c.a.c.config.TestServers),
 * which this machine cannot reach. Started by the tests and the start command; the system property
 * "speedtest.server" (see README) points the hosts at it. It serves:
 * - GET of a path ending in ".zip": random bytes until the client stops reading (download);
 * - POST: reads and counts the body, replies with the count (upload sink);
 * - the coverage tiles and operators: the stand-in coverage server answers them;
 * - the SDK's own endpoints and the UDP echo (SdkServer);
 * - anything else: a short reply (latency probe).
 */
public final class SpeedServer {
    private static final long DOWNLOAD_CAP = 1L << 30;
    private HttpServer server;
    private final coverageserver.CoverageServer coverage = new coverageserver.CoverageServer();
    private java.net.DatagramSocket sdkEndpoints;

    /** Starts on a free local port and returns the base URL, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        server = create(this::handle);
        sdkEndpoints = SdkServer.register(server);
        return serve(server, "stand-in-speed-server");
    }

    /** A server on a free loopback port with [handler] at "/", not yet started (the stand-in servers share it). */
    public static HttpServer create(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        return server;
    }

    /** Starts [server] on daemon threads named [threadName] and returns its base URL. */
    public static String serve(HttpServer server, String threadName) {
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (sdkEndpoints != null) sdkEndpoints.close();
    }

    /** Starts the server, sets "speedtest.server" to it and returns it. */
    public static SpeedServer startForApp() throws IOException {
        SpeedServer server = new SpeedServer();
        System.setProperty("speedtest.server", server.start());
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (coverageserver.CoverageServer.serves(exchange.getRequestURI())) {
            coverage.handle(exchange);
            return;
        }
        try {
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) || "PUT".equals(method)) {
                long count = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = exchange.getRequestBody()) {
                    for (int read; (read = in.read(buffer)) != -1; ) count += read;
                }
                reply(exchange, String.valueOf(count));
            } else if ("GET".equals(method) && exchange.getRequestURI().getPath().endsWith(".zip")) {
                exchange.sendResponseHeaders(200, 0);
                byte[] buffer = new byte[64 * 1024];
                new Random().nextBytes(buffer);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (long sent = 0; sent < DOWNLOAD_CAP; sent += buffer.length) out.write(buffer);
                } catch (IOException clientStopped) {
                    // the client read what it needed and closed the connection
                }
            } else {
                reply(exchange, "ok");
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
