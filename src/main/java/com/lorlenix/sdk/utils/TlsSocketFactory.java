/*
 * An SSLSocketFactory that wraps a TLS context built on the given trust manager and turns on
 * TLSv1, 1.1 and 1.2 for every socket it hands out. Each createSocket overload delegates to the
 * wrapped factory and passes the result through enableTls. Cipher suite queries go straight to the
 * delegate unchanged.
 */
package com.lorlenix.sdk.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Android 4.4 及以下默认不开 TLS 1.1/1.2，这里给每个 socket 打开
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TlsSocketFactory(X509TrustManager trustManager) {
        try {
            // Null key managers and a null SecureRandom make SSLContext use its defaults; only the
            // trust manager is supplied.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup failures are rethrown unchecked, so the constructor either leaves a usable
            // delegate or throws.
            throw new IllegalStateException(e);
        }
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSL are returned unchanged. setEnabledProtocols throws
        // IllegalArgumentException if the platform lacks one of the listed protocols.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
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
        // Wraps an already connected socket, for example one tunnelled through a proxy. autoClose
        // decides whether closing the SSL socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
