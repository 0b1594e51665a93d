package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Handles template lookup requests.
 * 
 */
public interface TemplateLookupHandler extends EventHandler {

    /**
     * Receives template lookup requests.
     *
     * @param event The event.
     */
    void templateLookup(TemplateLookupEvent event);

}
