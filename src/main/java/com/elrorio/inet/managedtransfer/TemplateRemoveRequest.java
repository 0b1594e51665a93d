/*
 * Asks handlers to remove the template with a given name. TemplateManager handles it by removing
 * the map entry and firing TemplateRemovedEvent when one existed.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TemplateRemoveRequest extends Event {

    private final String name;

    public TemplateRemoveRequest(EventContext context, String name) {
        super(context);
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
     * Does not check handling, so an unknown name passes without error.
     */
    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((TemplateRemoveHandler) handler).templateRemoveRequested(this);
    }
}
