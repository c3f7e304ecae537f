package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import speedserver.SpeedServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN: a local replacement for the video tests' outside hosts (video.example and the
 * configured video URLs), in the design of the speed test's stand-in (speedserver.SpeedServer): the
 * system property "speedtest.server" (see README) points the hosts at it. GET of /video/NAME.mp4
 * serves the file NAME.mp4 from this directory (360_clipped.mp4: 2 s of 64x48 H.264,
 * made with ffmpeg from a plain colour), or 404 when there is none. Under /late/ the same path is
 * answered 3 s late, past the video tests' timeouts.
 */
public final class VideoServer {
    private static final Path FILES = Paths.get("stubs/server/videoserver");
    private HttpServer server;
    /** The requests served so far. */
    public volatile int requests;

    /** Starts on a free local port and returns the base URL, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        server = SpeedServer.create(this::handle);
        return SpeedServer.serve(server, "stand-in-video-server");
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Starts the server, sets "speedtest.server" to it and returns it. */
    public static VideoServer startForApp() throws IOException {
        VideoServer server = new VideoServer();
        System.setProperty("speedtest.server", server.start());
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/late/")) {
                try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
                path = path.substring(5);
            }
            Path file = FILES.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (!path.startsWith("/video/") || !path.endsWith(".mp4") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}
