/*
 * Request that a data store remove the group of a name. It works the same way as the account
 * deletion request: a handler deletes the group and calls setHandled, and fire requires that flag
 * afterwards.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store to delete the group of a name.
 */
public class DeleteGroupEvent extends Event {

    private final String name;

    public DeleteGroupEvent(EventContext context, String name) {
        super(context);
        // A null name is refused before the event is dispatched.
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Handlers run first and the handled check comes after, so a handler's call to setHandled is
     * seen whatever its position among the handlers.
     */
    public DeleteGroupEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DeleteGroupHandler) handler).onDeleteGroup(this);
    }
}
