package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Handles command failure events.
 * 
 */
public interface CommandFailedHandler extends EventHandler {

    /**
     * Receives command failed events.
     *
     * @param event The command failed event.
     */
    void commandFailed(CommandFailedEvent event);

}
