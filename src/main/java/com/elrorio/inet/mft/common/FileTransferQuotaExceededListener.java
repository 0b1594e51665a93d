/*
 * Callback FileTransferQuotaExceededEvent.accept calls with the login, quota type and byte quota
 * that was exceeded.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link FileTransferQuotaExceededEvent}s.
 */
public interface FileTransferQuotaExceededListener extends EventHandler {

    void onQuotaExceeded(FileTransferQuotaExceededEvent event);
}
