/*
 * An event that carries a VirtualFileDescriptor to registered handlers and collects a
 * VirtualFileInfo from the handler that calls setResult. dispatch visits the handlers and then
 * requires the event to be handled. getResult is therefore meaningful only after dispatch returns
 * normally.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class VirtualFileEvent extends Event {

    private final VirtualFileDescriptor descriptor;

    /**
     * Stays null until a handler calls setResult.
     */
    private VirtualFileInfo result;

    public VirtualFileEvent(EventContext context, VirtualFileDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public VirtualFileDescriptor getDescriptor() {
        return descriptor;
    }

    public VirtualFileInfo getResult() {
        return result;
    }

    public void setResult(VirtualFileInfo result) {
        Assert.notNull(result);
        this.result = result;
        // Storing a non-null result is what marks the event handled, which is the state dispatch
        // checks after visiting the handlers.
        setHandled();
    }

    public VirtualFileEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to ConfigurationEventHandler, so a handler of any other type raises
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationEventHandler) eventHandler).onConfigurationEvent(this);
    }
}
