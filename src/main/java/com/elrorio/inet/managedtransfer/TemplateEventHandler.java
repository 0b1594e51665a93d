package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Handles template requests.
 * 
 */
public interface TemplateEventHandler extends EventHandler {

    /**
     * Handles template requests.
     *
     * @param event The event.
     */
    void templateRequested(TemplateEvent event);

}
