/*
 * Request for every group of a data store. A handler fills it with setGroups, which marks it
 * handled, and fire insists on that before returning the event.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store for all its groups.
 */
public class ListGroupsEvent extends Event {

    private Group[] groups;

    public ListGroupsEvent(EventContext context) {
        super(context);
    }

    public Group[] getGroups() {
        return groups;
    }

    /**
     * An empty array counts as an answer; a null array is refused. Calling this again overwrites
     * the stored array.
     */
    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    /**
     * Without any setGroups call, assertHandled throws HandleException and the caller gets no
     * group list.
     */
    public ListGroupsEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ListGroupsHandler) handler).onListGroups(this);
    }
}
