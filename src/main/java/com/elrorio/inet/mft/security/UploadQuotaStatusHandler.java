/*
 * The handler contract for text events that name a deny rule to remove.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface UploadQuotaStatusHandler extends EventHandler {

    void removeBlockRule(TextEvent event);
}
