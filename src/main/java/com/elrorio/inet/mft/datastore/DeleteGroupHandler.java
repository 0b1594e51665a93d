package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link DeleteGroupEvent}s: a data store deleting a group.
 */
public interface DeleteGroupHandler extends EventHandler {

    /**
     * Call setHandled once deleted, or the event's fire throws.
     */
    void onDeleteGroup(DeleteGroupEvent event);
}
