/*
 * Wraps the platform's default SSLSocketFactory so that each socket it hands out has HTTPS-style
 * endpoint identification turned on. Every createSocket overload delegates to the default factory
 * and passes the result through checked. During the handshake the server certificate must then
 * match the host name. Cipher suite queries are passed straight through unchanged.
 */
package com.dalnoria.social.wizzluck.data;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the chat connection, TLS from the first byte (direct TLS): the platform's default
 * factory checks the server's certificate against the trusted ones, and each socket also checks that
 * the certificate names the host it was opened to.
 */
public class CheckedSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * The casts rely on the default factory returning SSLSocket instances. With "HTTPS" set, the
     * handshake fails when the certificate does not name the host the socket was opened to.
     */
    private static Socket checked(Socket socket) {
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(parameters);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return checked(factory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; host is the name the certificate is checked
        // against, not the one used to connect.
        return checked(factory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return checked(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return checked(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return checked(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return checked(factory.createSocket(address, port, localAddress, localPort));
    }
}
