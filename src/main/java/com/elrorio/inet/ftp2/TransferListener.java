package com.elrorio.inet.ftp2;

/**
 * Listener of the progress of a {@link Transfer}.
 */
public interface TransferListener {

    /**
     * Tells that a part of the data was copied.
     *
     * @param transfer the transfer
     * @param delta the bytes of this part
     * @param total the bytes copied so far
     */
    void dataTransferred(Transfer transfer, long delta, long total);

    /**
     * Tells that the transfer is done.
     *
     * @param transfer the transfer
     * @param total the bytes copied
     * @param error the failure, or <code>null</code> if the transfer succeeded
     */
    void transferCompleted(Transfer transfer, long total, Throwable error);
}
