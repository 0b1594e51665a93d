package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link UpdateGroupEvent}s: a data store saving a group.
 */
public interface UpdateGroupHandler extends EventHandler {

    /**
     * Call setHandled once saved, or the event's fire throws.
     */
    void onUpdateGroup(UpdateGroupEvent event);
}
