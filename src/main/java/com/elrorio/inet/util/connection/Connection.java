package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>Connection</code> is an established two-way byte stream (a socket, a channel of
 * a session, ...) with its end points.
 *
 * @see Connector
 */
public interface Connection {

    String getRemoteAddress();

    int getRemotePort();

    String getLocalAddress();

    int getLocalPort();

    /**
     * @return the read timeout in milliseconds, 0 for none.
     */
    long getTimeout() throws IOException;

    /**
     * Sets the read timeout in milliseconds, 0 for none.
     */
    void setTimeout(long timeout) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Declares no checked exception, so callers can close during cleanup without a try block.
     */
    void close();

    /**
     * Reports this end's state only, not whether the peer has closed.
     */
    boolean isClosed();

}
