/*
 * Declares onSgEvent, the callback that receives a RestrictionServicesChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RestrictionServicesChangedEvent}.
 */
public interface SessionListener extends EventHandler {

    void onSgEvent(RestrictionServicesChangedEvent event);
}
