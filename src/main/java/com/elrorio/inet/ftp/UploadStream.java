package com.elrorio.inet.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes an upload to its data connection. Closing it ends the upload: it
 * closes the data connection and reads the server's closing reply.
 */
class UploadStream extends FilterOutputStream {
    private final ClientConfig session;
    private final Socket socket;
    private boolean closed;

    public UploadStream(ClientConfig session, Socket socket) throws IOException {
        super(socket.getOutputStream());
        this.session = session;
        this.socket = socket;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Writes the array in one call; FilterOutputStream would otherwise write it one byte at a
        // time.
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        // Flushed before the socket closes, because closing the socket ends the upload data.
        flush();
        socket.close();
        ClientConfig.finishTransfer(session);
    }
}
