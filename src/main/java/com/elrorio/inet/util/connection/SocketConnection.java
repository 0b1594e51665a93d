/*
 * Wraps one already connected TCP socket as a Connection, passing each query straight to that
 * socket; SSLSocketConnection layers over the same socket obtained from getSocket.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A {@link Connection} over a plain TCP socket.
 *
 * @see SSLSocketConnection
 */
public class SocketConnection implements Connection {

    private final Socket socket;

    public SocketConnection(Socket socket) {
        Assert.notNull(socket);
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /**
     * The value is the socket's SO_TIMEOUT, where 0 means reads block without limit.
     */
    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    /**
     * The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE becomes some other
     * int, possibly negative, which setSoTimeout rejects.
     */
    public void setTimeout(long timeout) throws IOException {
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() {
        IOTools.close(socket);
    }

    /**
     * Reports only whether this side closed the socket; a peer that hung up still leaves it false.
     */
    public boolean isClosed() {
        return socket.isClosed();
    }

    public String toString() {
        return socket.toString();
    }

}
