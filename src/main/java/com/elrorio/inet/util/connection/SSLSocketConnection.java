package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link Connection} running SSL/TLS over the socket of a {@link SocketConnection}.
 * Closing it sends the SSL close notification if <code>shutdownSSL</code> is set, and
 * closes the socket beneath if it is the <code>owner</code>; else the plain connection
 * stays usable (see {@link #toSocketConnection()}).
 */
public class SSLSocketConnection implements Connection {

    private final SocketConnection base;
    private final SSLSocket socket;
    /**
     * Both flags start false: until set, close only marks this connection closed and leaves the
     * socket beneath untouched.
     */
    private boolean owner;
    private boolean shutdownSSL;
    private boolean closed;

    /**
     * Layers a SSL socket of <code>factory</code> over the socket of <code>base</code>.
     * The caller chooses client or server mode on {@link #getSocket()}.
     */
    public SSLSocketConnection(SocketConnection base, SSLSocketFactory factory) throws IOException {
        Assert.notNull(base);
        Assert.notNull(factory);
        this.base = base;
        Socket plain = base.getSocket();
        // autoClose is false, so closing the SSL socket leaves the plain socket open; that is what
        // keeps base usable after close or toSocketConnection.
        this.socket = (SSLSocket) factory.createSocket(plain, plain.getInetAddress().getHostAddress(),
                plain.getPort(), false);
    }

    public SSLSocket getSocket() {
        return socket;
    }

    /**
     * @param owner whether closing this connection closes the socket beneath.
     */
    public synchronized void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * @param shutdownSSL whether closing this connection sends the SSL close notification.
     */
    public synchronized void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /**
     * Returns the plain connection beneath, which from then on this connection no longer owns.
     */
    public synchronized SocketConnection toSocketConnection() {
        owner = false;
        return base;
    }

    public String getRemoteAddress() {
        return base.getRemoteAddress();
    }

    public int getRemotePort() {
        return base.getRemotePort();
    }

    public String getLocalAddress() {
        return base.getLocalAddress();
    }

    public int getLocalPort() {
        return base.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public synchronized void close() {
        // A second close does nothing.
        if (closed) return;
        closed = true;
        if (shutdownSSL) {
            try {
                // Closing the SSL socket sends the close notification; the plain socket stays open
                // because autoClose is false.
                socket.close();
            } catch (IOException ignored) {
            }
        }
        // Runs after the SSL shutdown so the notification goes out before the socket beneath is
        // closed.
        if (owner) {
            base.close();
        }
    }

    public synchronized boolean isClosed() {
        // Also true when the plain connection was closed elsewhere.
        return closed || base.isClosed();
    }

    public String toString() {
        return socket.toString();
    }

}
