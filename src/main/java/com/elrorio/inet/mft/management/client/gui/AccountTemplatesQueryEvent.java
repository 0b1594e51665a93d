/*
 * Query event that asks bound handlers for the account templates under a given non-null name. fire
 * visits the handlers, then calls assertHandled, and returns the same event so callers can read
 * getTemplates in one chain. setTemplates stores the array and calls setHandled, the state that
 * assertHandled runs against.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesQueryEvent extends Event {

    private final String name;
    private AccountTemplate[] templates;


    public AccountTemplatesQueryEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void setTemplates(AccountTemplate[] templates) {
        Assert.notNull(templates);
        this.templates = templates;
        setHandled();
    }

    public AccountTemplatesQueryEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to StatusEventHandler, so a handler of any other type bound for this
     * event throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).onStatusEvent(this);
    }

}
