package speedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN: the SDK's own servers (app.sdk.init.network.Endpoints), which this machine cannot
 * reach, added to SpeedServer; "speedtest.server" points the endpoints at it. It answers:
 * - GET /ip: the caller's address (public IP);
 * - GET /ip-location: what the caller's address is (no location database exists here, so only
 *   loopback, private and link-local ranges are named);
 * - GET /config: the config text it was given (SDK config);
 * - POST /results: takes an upload of job results and keeps its body (results upload);
 * - UDP on the HTTP server's port number: each test packet is echoed back echo-factor times.
 */
public final class SdkServer {
    private static volatile String configJson = "";
    private static final List<String> results = new CopyOnWriteArrayList<>();

    private SdkServer() {
    }

    /** The SDK config that GET /config serves from now on. */
    public static void serveConfig(String json) {
        configJson = json;
    }

    /** The bodies of the results uploads received so far. */
    public static List<String> receivedResults() {
        return new ArrayList<>(results);
    }

    /** Adds the SDK's endpoints to the server and starts the UDP echo on its port; closing the result stops the echo. */
    public static DatagramSocket register(HttpServer http) throws IOException {
        http.createContext("/ip", e -> reply(e, e.getRemoteAddress().getAddress().getHostAddress()));
        http.createContext("/ip-location", e -> reply(e, locate(e.getRemoteAddress().getAddress())));
        http.createContext("/config", e -> reply(e, configJson));
        http.createContext("/results", e -> {
            results.add(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(e, "");
        });
        DatagramSocket udp = new DatagramSocket(http.getAddress().getPort(), InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> echo(udp), "stand-in-udp-echo");
        echo.setDaemon(true);
        echo.start();
        return udp;
    }

    private static String locate(InetAddress address) {
        String range = address.isLoopbackAddress() ? "loopback" : address.isSiteLocalAddress() ? "private"
                : address.isLinkLocalAddress() ? "link-local" : null;
        String ip = address.getHostAddress();
        return range != null
                ? "{\"ip\":\"" + ip + "\",\"status\":\"fail\",\"message\":\"reserved range\",\"range\":\"" + range + "\"}"
                : "{\"ip\":\"" + ip + "\",\"status\":\"fail\",\"message\":\"no location data\"}";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A test packet starts with its sequence number and echo factor (two ints); each copy sent
     * back carries its own number in the third int.
     */
    private static void echo(DatagramSocket udp) {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                ByteBuffer data = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                boolean test = packet.getLength() >= 12;
                int echoes = test ? Math.max(1, data.getInt(4)) : 1;
                for (int i = 0; i < echoes; i++) {
                    if (test) data.putInt(8, i);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                }
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                // a bad packet is dropped
            }
        }
    }
}
