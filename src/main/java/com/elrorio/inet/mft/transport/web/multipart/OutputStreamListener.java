package com.elrorio.inet.mft.transport.web.multipart;

/**
 * Follows the writing of an uploaded request body to its temporary storage.
 */
public interface OutputStreamListener {

    /**
     * Called once before the body is read.
     */
    void start();

    /**
     * Called after each write with the number of bytes that write passed on.
     */
    void bytesRead(int numBytes);

    void error(String message);

    void done();
}
