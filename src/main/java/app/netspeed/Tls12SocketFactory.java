package app.netspeed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default TLS socket factory so every socket it creates is limited to TLSv1.2.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Null managers and random source select the platform defaults.
        SSLContext instance = SSLContext.getInstance("TLS");
        instance.init(null, null, null);
        delegate = instance.getSocketFactory();
    }

    /**
     * Non-SSL sockets, as from the unconnected createSocket on some platforms, pass through
     * unchanged. Peers without TLSv1.2 then fail the handshake.
     */
    public final Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket createSocket = delegate.createSocket();
        enableTls12(createSocket);
        return createSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket createSocket = delegate.createSocket(s, host, port, autoClose);
        enableTls12(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(String s, int port) throws IOException {
        Socket createSocket = delegate.createSocket(s, port);
        enableTls12(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(String s, int port, InetAddress inetAddress, int localPort) throws IOException {
        Socket createSocket = delegate.createSocket(s, port, inetAddress, localPort);
        enableTls12(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        Socket createSocket = delegate.createSocket(inetAddress, port);
        enableTls12(createSocket);
        return createSocket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int port, InetAddress inetAddress2, int port2) throws IOException {
        Socket createSocket = delegate.createSocket(inetAddress, port, inetAddress2, port2);
        enableTls12(createSocket);
        return createSocket;
    }
}
