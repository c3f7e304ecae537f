package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's servers, which can't be had here: on loopback it answers the public-IP
 * request with the caller's address, the IP-location request with what the address is (no
 * location database exists here, so only loopback, private and link-local ranges are named), the
 * config request with the config file it is given, and echoes UDP test packets.
 */
public final class SdkStandInServer {
    private final HttpServer http;
    private final DatagramSocket udp;
    private volatile String configJson = "";

    public SdkStandInServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/ip", exchange -> reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress(), "text/plain"));
        http.createContext("/ip-location", exchange -> reply(exchange, locate(exchange.getRemoteAddress().getAddress()), "application/json"));
        http.createContext("/config", exchange -> reply(exchange, configJson, "application/json"));
        http.start();
        udp = new DatagramSocket(0, loopback);
        Thread echo = new Thread(this::echo, "udp-echo");
        echo.setDaemon(true);
        echo.start();
    }

    /** Base URL of the HTTP side, e.g. http://127.0.0.1:port */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void serveConfig(String json) {
        configJson = json;
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private static String locate(InetAddress address) {
        String range = address.isLoopbackAddress() ? "loopback" : address.isSiteLocalAddress() ? "private"
                : address.isLinkLocalAddress() ? "link-local" : null;
        String ip = address.getHostAddress();
        return range != null
                ? "{\"ip\":\"" + ip + "\",\"status\":\"fail\",\"message\":\"reserved range\",\"range\":\"" + range + "\"}"
                : "{\"ip\":\"" + ip + "\",\"status\":\"fail\",\"message\":\"no location data\"}";
    }

    private static void reply(HttpExchange exchange, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A test packet starts with its sequence number and the echo factor (two ints); each packet is
     * sent back echo-factor times, the copy's number written after them.
     */
    private void echo() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                ByteBuffer data = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                int echoes = packet.getLength() >= 12 ? Math.max(1, data.getInt(4)) : 1;
                for (int i = 0; i < echoes; i++) {
                    if (packet.getLength() >= 12) data.putInt(8, i);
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
