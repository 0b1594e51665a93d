package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Sends the messages of {@link CommandFailedEvent}s: the e-mail service.
 */
public interface EmailNotificationListener extends EventHandler {

    void commandFailed(EmailNotification event);
}
