package coverageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import speedserver.SpeedServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * STAND-IN: a local replacement for the coverage tile service (the placeholder host
 * tiles-prod.example in NetworkTileProvider and CoverageRequestMapper), which this machine cannot
 * reach. The system property "speedtest.server" (see README) points the app at it; the speed
 * server passes it the requests it serves, so the one setting covers both. It knows three
 * operators, each with its network types and the area it covers, and serves:
 * - GET /networks?latMax&lngMax&latMin&lngMin&zoom[&netwkType[]=..]: JSON list of the operators
 *   that cover part of the area with one of the types (all types when none is given);
 * - GET /?...&netwkID=id|all&zoom&x&y[&netwkType[]=..]: a 256x256 PNG of the tile, each 16x16 cell
 *   coloured by the best signal of the chosen operators and types there (clear where none).
 * Every request's path and query is kept in requests.
 */
public final class CoverageServer {
    private static final String[][] OPERATORS = {
        // id, name, types, latMin, latMax, lngMin, lngMax
        {"1", "Aurora Mobile", "2G,3G,4G,5G", "49.9", "58.7", "-8.2", "1.8"},
        {"2", "Beacon Telecom", "2G,3G,4G", "49.9", "55.4", "-10.5", "1.8"},
        {"3", "Cirrus", "4G,5G", "36.0", "60.0", "-10.0", "30.0"},
    };
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Starts on a free local port and returns the base URL, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        server = SpeedServer.create(this::handle);
        return SpeedServer.serve(server, "stand-in-coverage-server");
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Starts the server, sets "speedtest.server" to it and returns it. */
    public static CoverageServer startForApp() throws IOException {
        CoverageServer server = new CoverageServer();
        System.setProperty("speedtest.server", server.start());
        return server;
    }

    /** The values of a query parameter, in order. */
    public static List<String> params(String request, String key) {
        List<String> values = new ArrayList<>();
        String query = request.contains("?") ? request.substring(request.indexOf('?') + 1) : "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Whether a request is for this service: the operators, or a tile (zoom, x and y). */
    public static boolean serves(java.net.URI uri) {
        String request = uri.getRawPath() + "?" + uri.getRawQuery();
        return uri.getPath().startsWith("/networks")
                || (!params(request, "zoom").isEmpty() && !params(request, "x").isEmpty() && !params(request, "y").isEmpty());
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String request = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
            requests.add(request);
            List<String> types = params(request, "netwkType[]");
            byte[] body;
            String contentType;
            if (request.startsWith("/networks")) {
                double latMax = number(request, "latMax"), latMin = number(request, "latMin");
                double lngMax = number(request, "lngMax"), lngMin = number(request, "lngMin");
                StringBuilder json = new StringBuilder("[");
                for (String[] operator : OPERATORS) {
                    boolean overlaps = latMin <= Double.parseDouble(operator[4]) && latMax >= Double.parseDouble(operator[3])
                            && lngMin <= Double.parseDouble(operator[6]) && lngMax >= Double.parseDouble(operator[5]);
                    if (overlaps && bestType(operator, types) > 0) {
                        String[] offered = operator[2].split(",");
                        if (json.length() > 1) json.append(',');
                        json.append("{\"id\":").append(operator[0]).append(",\"name\":\"").append(operator[1])
                                .append("\",\"networkType\":\"").append(offered[offered.length - 1]).append("\"}");
                    }
                }
                body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
                contentType = "application/json";
            } else {
                body = tile(request, types);
                contentType = "image/png";
            }
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static double number(String request, String key) {
        return Double.parseDouble(params(request, key).get(0));
    }

    /** The best generation (2 to 5) of the operator among the types asked for, or 0. */
    private static int bestType(String[] operator, List<String> types) {
        int best = 0;
        for (String type : operator[2].split(",")) {
            if (types.isEmpty() || types.contains(type)) best = Math.max(best, type.charAt(0) - '0');
        }
        return best;
    }

    private static byte[] tile(String request, List<String> types) throws IOException {
        int zoom = (int) number(request, "zoom"), x = (int) number(request, "x"), y = (int) number(request, "y");
        String id = params(request, "netwkID").isEmpty() ? "all" : params(request, "netwkID").get(0);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        double count = 1 << zoom;
        for (int cellX = 0; cellX < 16; cellX++) {
            for (int cellY = 0; cellY < 16; cellY++) {
                double lng = (x + (cellX + 0.5) / 16) / count * 360 - 180;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (cellY + 0.5) / 16) / count))));
                double signal = 0;
                for (String[] operator : OPERATORS) {
                    boolean covers = lat >= Double.parseDouble(operator[3]) && lat <= Double.parseDouble(operator[4])
                            && lng >= Double.parseDouble(operator[5]) && lng <= Double.parseDouble(operator[6]);
                    int best = bestType(operator, types);
                    if (covers && best > 0 && (id.equals("all") || id.equals(operator[0]))) {
                        double wave = 0.5 + 0.5 * Math.sin(lat * 7 + lng * 5 + Integer.parseInt(operator[0]));
                        signal = Math.max(signal, (best - 1) / 4.0 * (0.6 + 0.4 * wave));
                    }
                }
                if (signal == 0) continue;
                int rgb = new Color((float) (1 - signal), (float) signal, 0.2f, 0.6f).getRGB();
                for (int px = 0; px < 16; px++) {
                    for (int py = 0; py < 16; py++) image.setRGB(cellX * 16 + px, cellY * 16 + py, rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
