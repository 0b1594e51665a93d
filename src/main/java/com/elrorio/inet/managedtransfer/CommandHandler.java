package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Handles command events.
 * 
 */
public interface CommandHandler extends EventHandler {

    /**
     * Receives command completed events.
     *
     * @param event The command completed event.
     */
    void commandCompleted(CommandEvent event);

}
