/*
 * Callback FileUploadQuotaExceededEvent.accept calls; its method name matches the transfer-quota
 * listener's, but the parameter type differs.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link FileUploadQuotaExceededEvent}s.
 */
public interface FileUploadQuotaExceededEventHandler extends EventHandler {

    void onQuotaExceeded(FileUploadQuotaExceededEvent event);
}
