package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Sends the messages of {@link CommandEvent}s: the e-mail service.
 */
public interface AdHocTransferNotificationListener extends EventHandler {

    void commandCompleted(AdHocTransferNotification event);
}
