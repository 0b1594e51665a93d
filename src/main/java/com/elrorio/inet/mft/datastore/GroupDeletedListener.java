/*
 * Contract for handlers that receive GroupDeletedEvent through onGroupDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link GroupDeletedEvent}s.
 */
public interface GroupDeletedListener extends EventHandler {

    void onGroupDeleted(GroupDeletedEvent event);
}
