package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LogServiceLister}: adds the class of the log service it creates.
 */
public interface LogServiceRequestHandler extends EventHandler {

    /**
     * Adds the class of its log service to the given lister.
     */
    void listLogServices(LogServiceLister lister);
}
