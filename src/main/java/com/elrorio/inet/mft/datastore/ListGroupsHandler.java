package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ListGroupsEvent}s: a data store listing its groups.
 */
public interface ListGroupsHandler extends EventHandler {

    /**
     * Answer with setGroups, passing an empty array when there are none.
     */
    void onListGroups(ListGroupsEvent event);
}
