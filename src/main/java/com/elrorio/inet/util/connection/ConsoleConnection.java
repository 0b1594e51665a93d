package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A {@link Connection} over the standard input and output of this process: both ends
 * are the local host. It has no read timeout; closing it leaves the standard streams open.
 */
public class ConsoleConnection implements Connection {

    /**
     * Volatile so isClosed sees a close made by another thread without locking.
     */
    private volatile boolean closed;

    public String getRemoteAddress() {
        return getLocalAddress();
    }

    /**
     * The console has no port; 0 stands for none on both ends.
     */
    public int getRemotePort() {
        return 0;
    }

    public String getLocalAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int getLocalPort() {
        return 0;
    }

    /**
     * Always throws, where 0 would have meant no timeout.
     */
    public long getTimeout() throws IOException {
        throw new IOException("console has no timeout");
    }

    public void setTimeout(long timeout) throws IOException {
        throw new IOException("console has no timeout");
    }

    public InputStream getInputStream() {
        return System.in;
    }

    public OutputStream getOutputStream() {
        return System.out;
    }

    public void close() {
        closed = true;
        // Flushes pending output but leaves System.out open.
        System.out.flush();
    }

    public boolean isClosed() {
        return closed;
    }

}
