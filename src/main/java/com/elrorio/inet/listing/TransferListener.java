package com.elrorio.inet.listing;

import java.util.EventListener;

/**
 * Receives the events of a transfer between two FTP servers.
 */
public interface TransferListener extends EventListener {

    /**
     * These events are plain EventObjects, not FtpEvents, so none of them has dispatch.
     */
    public void transferStarted(TransferStartedEvent event);

    public void transferCompleted(TransferCompletedEvent event);

    public void transferError(TransferErrorEvent event);
}
