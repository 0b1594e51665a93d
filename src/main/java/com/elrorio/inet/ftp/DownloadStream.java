package com.elrorio.inet.ftp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads a download from its data connection. Closing it closes the data
 * connection and reads the server's closing reply.
 */
class DownloadStream extends FilterInputStream {
    private final ClientConfig session;
    private final Socket socket;
    private boolean closed;

    public DownloadStream(ClientConfig session, Socket socket) throws IOException {
        super(socket.getInputStream());
        this.session = session;
        this.socket = socket;
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before the socket closes, so a second close returns at once even if closing failed,
        // and no second closing reply is read.
        closed = true;
        socket.close();
        ClientConfig.finishTransfer(session);
    }
}
