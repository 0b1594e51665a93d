package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EventRegistrationRequest}: adds the class of the restriction service it creates.
 */
public interface DownloadSizeHandler extends EventHandler {

    /**
     * Adds the class of its restriction service to the given lister; called once per bound
     * handler.
     */
    void registerEvents(EventRegistrationRequest lister);
}
