package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EventServiceLister}: adds the class of the event service it creates.
 */
public interface EventServiceListerHandler extends EventHandler {

    /**
     * Adds the class of its event service to the given lister.
     */
    void configureMessage(EventServiceLister lister);
}
