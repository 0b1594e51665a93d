package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store to save an group, adding it when the store
 * has none of its name.
 */
public class UpdateGroupEvent extends Event {

    private final Group group;

    public UpdateGroupEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Public so a handler can mark the save done; it takes no result.
     */
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Throws unless a handler called setHandled, so an unsaved group is never silent.
     */
    public UpdateGroupEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((UpdateGroupHandler) handler).onUpdateGroup(this);
    }
}
