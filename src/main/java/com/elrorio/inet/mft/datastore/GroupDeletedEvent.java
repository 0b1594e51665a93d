/*
 * Notice that a data store deleted a group. fire passes it to handlers without requiring any of
 * them to handle it.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A data store deleted a group.
 */
public class GroupDeletedEvent extends Event {

    private final Group group;

    public GroupDeletedEvent(EventContext context, Group group) {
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
     * Each handler must be a GroupDeletedListener, or this cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GroupDeletedListener) handler).onGroupDeleted(this);
    }
}
