package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link PermissionEvent}s: the e-mail service.
 */
public interface EmailSettingsRequestListener extends EventHandler {

    void permissionRequested(EmailSettingsRequest event);
}
