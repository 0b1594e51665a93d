package com.elrorio.inet.listing;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes an upload to the data connection of an {@link FtpClient2}. Closing
 * it ends the upload: it closes the data connection and reads the server's
 * closing reply.
 */
public class OutputStreamWrapper extends FilterOutputStream {

    private final FtpClient2 client;
    private final Connection2 connection;
    private boolean closed;

    public OutputStreamWrapper(FtpClient2 client, Connection2 connection) throws FtpClientException {
        super(connection.getOutputStream());
        this.client = client;
        this.connection = connection;
    }

    /**
     * Passes the whole range to the stream in one call. FilterOutputStream's own version writes
     * byte by byte.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (closed)
            return;
        // Set first, so a second close, even after a failed one, does nothing.
        closed = true;
        try {
            // The finally block still closes the connection and reads the reply when the flush
            // fails. An exception from client.close then replaces the flush's exception.
            flush();
        } finally {
            connection.disconnect();
            try {
                client.close();
            } catch (FtpClientException e) {
                IOException io = new IOException(e.getMessage());
                io.initCause(e);
                throw io;
            }
        }
    }
}
