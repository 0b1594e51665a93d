package com.elrorio.inet.ftp2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file over a data connection in one of the transfer's types or modes, reporting the
 * progress to a listener.
 */
public interface Transfer {

    /**
     * Tells whether the data connection is closed when a transfer is done, which marks the end of the
     * data in this mode.
     */
    boolean isFinished();

    /**
     * Copies from a file to the data connection.
     */
    void send(InputStream in, OutputStream out, TransferListener listener);

    /**
     * Copies from the data connection to a file.
     */
    void receive(InputStream in, OutputStream out, TransferListener listener);
}
