/*
 * Callback FileDownloadQuotaExceededEvent.accept calls with the account's login, quota type and
 * byte quota.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link FileDownloadQuotaExceededEvent}s.
 */
public interface FileDownloadQuotaListener extends EventHandler {

    void handle(FileDownloadQuotaExceededEvent event);
}
