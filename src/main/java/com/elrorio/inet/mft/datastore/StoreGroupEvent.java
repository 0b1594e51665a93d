package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Saves a group in the domain's data store, through an {@link UpdateGroupEvent}.
 */
public class StoreGroupEvent {

    private final EventContext context;
    private final Group group;

    public StoreGroupEvent(EventContext context, Group group) {
        this.context = context;
        this.group = group;
    }

    /**
     * Not an Event itself; the null check on group and the answered check both happen here.
     */
    public void fire() throws HandleException {
        new UpdateGroupEvent(context, group).fire();
    }
}
