package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of one file transfer between a local stream and a data
 * connection, the way the transfer type (automatic, ASCII or binary) asks.
 */
abstract class StreamTransfer {
    /**
     * PlainTransfer reads the buffer size, abort state and progress listeners from this session
     * while copying.
     */
    protected final ClientConfig session;
    private final int type;

    /**
     * type is fixed for the object's life; PlainTransfer passes 2, binary.
     */
    protected StreamTransfer(ClientConfig session, int type) {
        this.session = session;
        this.type = type;
    }

    /**
     * @return the transfer type: 0 automatic, 1 ASCII, 2 binary
     */
    public int getProgress() {
        return type;
    }

    /**
     * Copies the data.
     *
     * @param input     where the data comes from
     * @param output    where the data goes
     * @param path      the remote file
     * @param direction 0 upload, 1 download
     * @param fileSize  the size of the whole file
     * @param offset    where in the file the transfer starts
     * @return the number of bytes copied
     */
    public abstract long transfer(InputStream input, OutputStream output, String path, int direction, long fileSize,
                                  long offset) throws FtpClientException;
}
