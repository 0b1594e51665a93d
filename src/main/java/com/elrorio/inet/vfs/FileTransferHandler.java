package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link FileTransferRequest}s fired in an event context.
 */
public interface FileTransferHandler extends EventHandler {
    /**
     * Called with each FileTransferRequest fired in the event context.
     */
    void onFileTransfer(FileTransferRequest event);
}
