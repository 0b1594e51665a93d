/*
 * Notice that a data store saved a group. fire passes it to handlers and never checks whether any
 * handled it.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A data store saved a group.
 */
public class GroupUpdatedEvent extends Event {

    private final Group group;

    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Any handler given here must implement GroupUpdatedListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((GroupUpdatedListener) handler).onGroupUpdated(this);
    }
}
