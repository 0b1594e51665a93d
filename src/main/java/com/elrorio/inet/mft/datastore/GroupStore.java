package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Lists the groups of the domain's data store, through a {@link ListGroupsEvent}.
 */
public class GroupStore {

    private final EventContext context;
    private Group[] groups;

    public GroupStore(EventContext context) {
        this.context = context;
    }

    /**
     * Throws when no store answered; each call fires again and replaces groups.
     */
    public GroupStore execute() throws HandleException {
        groups = new ListGroupsEvent(context).fire().getGroups();
        return this;
    }

    /**
     * Null until execute has run; returned without a copy.
     */
    public Group[] getGroups() {
        return groups;
    }
}
