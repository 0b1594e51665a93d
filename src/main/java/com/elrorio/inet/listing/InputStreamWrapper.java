package com.elrorio.inet.listing;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a download from the data connection of an {@link FtpClient2}. Closing
 * it closes the data connection and reads the server's closing reply.
 */
public class InputStreamWrapper extends FilterInputStream {

    private final FtpClient2 client;
    private final Connection2 connection;
    private boolean closed;

    public InputStreamWrapper(FtpClient2 client, Connection2 connection) throws FtpClientException {
        // The data connection's stream is fetched here, so a failure throws FtpClientException
        // before the wrapper exists.
        super(connection.getInputStream());
        this.client = client;
        this.connection = connection;
    }

    public void close() throws IOException {
        // A second close does nothing, so the closing reply is read only once.
        if (closed)
            return;
        closed = true;
        // The data connection closes first, and only then does the client read the closing reply.
        connection.disconnect();
        try {
            client.close();
        } catch (FtpClientException e) {
            // close may throw only IOException, so the FTP failure is wrapped, keeping its message
            // and cause.
            IOException io = new IOException(e.getMessage());
            io.initCause(e);
            throw io;
        }
    }
}
