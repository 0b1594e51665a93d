/*
 * Contract for handlers that receive GroupUpdatedEvent through onGroupUpdated.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link GroupUpdatedEvent}s.
 */
public interface GroupUpdatedListener extends EventHandler {

    void onGroupUpdated(GroupUpdatedEvent event);
}
