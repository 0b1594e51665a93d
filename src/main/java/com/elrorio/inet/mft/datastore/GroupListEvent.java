package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Lists the groups of the domain's data store, through a {@link ListGroupsEvent}.
 */
public class GroupListEvent {

    private final EventContext context;
    private Group[] groups;

    public GroupListEvent(EventContext context) {
        this.context = context;
    }

    public GroupListEvent fire() throws HandleException {
        groups = new ListGroupsEvent(context).fire().getGroups();
        return this;
    }

    public Group[] getGroups() {
        return groups;
    }
}
